// Stand-in for pdfviewpager's PDFPagerAdapter: a PagerAdapter with one page per PDF page. Here
// the PDF is opened with android.graphics.pdf.PdfRenderer and each page is drawn into a bitmap
// shown by an ImageView. A bare file name is looked up in the app's cache directory (where
// RemotePDFViewPager downloads to). close() closes the renderer and the file.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class PDFPagerAdapter extends PagerAdapter {

    private static final String TAG = "PDFPagerAdapter";
    /** Upper bound on a rendered page's pixels, to keep bitmaps well inside memory limits. */
    private static final long MAX_PIXELS = 4L * 1024 * 1024;

    private final Context context;
    private final int pageCount;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        int count = 0;
        File file = resolve(context, pdfPath);
        if (file != null) {
            try {
                descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(descriptor);
                count = renderer.getPageCount();
            } catch (IOException | RuntimeException | LinkageError e) {
                // Not a readable PDF, or (LinkageError / RuntimeException) a runtime whose
                // PdfRenderer has no working native side, such as a JVM test runtime: no pages.
                Log.e(TAG, "cannot open PDF " + file, e);
                renderer = null;
                try {
                    close();
                } catch (RuntimeException | LinkageError closeError) {
                    descriptor = null;
                }
            }
        } else {
            Log.e(TAG, "no PDF at " + pdfPath);
        }
        pageCount = count;
    }

    private static File resolve(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        if (file.isAbsolute() && file.isFile()) {
            return file;
        }
        File cached = new File(context.getCacheDir(), path);
        if (cached.isFile()) {
            return cached;
        }
        return file.isFile() ? file : null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(Color.WHITE);
        Bitmap bitmap = render(position, container.getWidth());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            imageView.setImageDrawable(null);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    private synchronized Bitmap render(int position, int containerWidth) {
        if (renderer == null || position < 0 || position >= renderer.getPageCount()) {
            return null;
        }
        PdfRenderer.Page page = renderer.openPage(position);
        try {
            int pageWidth = Math.max(1, page.getWidth());
            int pageHeight = Math.max(1, page.getHeight());
            int width = containerWidth > 0
                    ? containerWidth : context.getResources().getDisplayMetrics().widthPixels;
            if (width <= 0) {
                width = pageWidth;
            }
            int height = (int) Math.max(1, (long) width * pageHeight / pageWidth);
            if ((long) width * height > MAX_PIXELS) {
                double shrink = Math.sqrt((double) MAX_PIXELS / ((long) width * height));
                width = Math.max(1, (int) (width * shrink));
                height = Math.max(1, (int) (height * shrink));
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    /** Closes the renderer and the file; pages not yet shown stay blank afterwards. */
    public synchronized void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                Log.w(TAG, "closing PDF file", e);
            }
            descriptor = null;
        }
    }
}
