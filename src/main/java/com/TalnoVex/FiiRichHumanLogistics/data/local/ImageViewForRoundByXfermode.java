package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to the largest circle centred in the view, for
 * portraits. Any drawable works (Picasso's too): the picture is first drawn as a plain ImageView
 * would, scale type included, then kept only inside the circle through a PorterDuff SRC_IN mode.
 */
public class ImageViewForRoundByXfermode extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Off-screen copy of what a plain ImageView would draw, reused while the size stays the same.
     */
    private Bitmap mBuffer;

    public ImageViewForRoundByXfermode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (getDrawable() == null || w == 0 || h == 0) {
            return;
        }
        if (mBuffer == null || mBuffer.getWidth() != w || mBuffer.getHeight() != h) {
            mBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        mBuffer.eraseColor(Color.TRANSPARENT);
        super.onDraw(new Canvas(mBuffer));

        // The circle is the destination; SRC_IN keeps the picture only where the circle is.
        int layer = canvas.saveLayer(0, 0, w, h, null);
        mPaint.setXfermode(null);
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
        mPaint.setXfermode(mXfermode);
        canvas.drawBitmap(mBuffer, 0, 0, mPaint);
        mPaint.setXfermode(null);
        canvas.restoreToCount(layer);
    }
}
