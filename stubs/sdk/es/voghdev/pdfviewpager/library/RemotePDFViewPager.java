// Stand-in for pdfviewpager's RemotePDFViewPager: a ViewPager that shows a PDF fetched from a URL.
// Here the constructor starts downloading the URL into the app's cache directory, under the name
// FileUtil.extractFileNameFromURL gives, and reports to the listener on the main thread; the
// caller then sets a PDFPagerAdapter built from that name.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.remote.DownloadFileUrlConnectionImpl;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;

public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        String name = FileUtil.extractFileNameFromURL(url);
        if (name == null || name.isEmpty()) {
            name = "download.pdf";
        }
        String destination = new File(context.getCacheDir(), name).getAbsolutePath();
        new DownloadFileUrlConnectionImpl(context, new Handler(Looper.getMainLooper()), listener)
                .download(url, destination);
    }
}
