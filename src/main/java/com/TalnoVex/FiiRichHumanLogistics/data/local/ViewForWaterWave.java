package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled with water up to a level (0 to 1): two sine waves, a lighter one behind
 * and a stronger one in front, inside a circle with a border. WaveHelper moves the waves.
 */
public class ViewForWaterWave extends View {

    private static final float BORDER_WIDTH = 6f;
    /** Wave height as a share of the view's height. */
    private static final float AMPLITUDE_RATIO = 0.04f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCircle = new Path();
    private final Path mWave = new Path();

    private float mWaterLevelRatio = 0.5f;
    /** Horizontal shift of the waves, as a share of one wave length (0 to 1). */
    private float mWaveShiftRatio = 0f;
    private int mBackgroundColor = Color.parseColor("#eeeeee");
    private int mBorderColor = Color.GRAY;
    private int mBehindWaveColor = Color.LTGRAY;
    private int mFrontWaveColor = Color.GRAY;

    public ViewForWaterWave(Context context) {
        super(context);
    }

    public ViewForWaterWave(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewForWaterWave(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The water level: 0 empty, 1 full; values outside are clamped. */
    public void setWaterLevelRatio(float ratio) {
        mWaterLevelRatio = Math.max(0f, Math.min(1f, ratio));
        invalidate();
    }

    public void setWaveShiftRatio(float ratio) {
        mWaveShiftRatio = ratio;
        invalidate();
    }

    /** The colour inside the circle above the water, and the colour of the circle's border. */
    public void setBorder(int backgroundColor, int borderColor) {
        mBackgroundColor = backgroundColor;
        mBorderColor = borderColor;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        mBehindWaveColor = behindWaveColor;
        mFrontWaveColor = frontWaveColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float cx = w / 2f;
        float cy = h / 2f;
        float radius = Math.min(w, h) / 2f - BORDER_WIDTH;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackgroundColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

        int saved = canvas.save();
        mCircle.reset();
        mCircle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(mCircle);
        // The wave behind is half a wave length ahead of the one in front.
        drawWave(canvas, w, h, mWaveShiftRatio + 0.5f, mBehindWaveColor);
        drawWave(canvas, w, h, mWaveShiftRatio, mFrontWaveColor);
        canvas.restoreToCount(saved);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(BORDER_WIDTH);
        mPaint.setColor(mBorderColor);
        canvas.drawCircle(cx, cy, radius + BORDER_WIDTH / 2f, mPaint);
    }

    private void drawWave(Canvas canvas, int w, int h, float shift, int color) {
        float waterTop = h * (1f - mWaterLevelRatio);
        float amplitude = h * AMPLITUDE_RATIO;
        mWave.reset();
        mWave.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * ((double) x / w + shift);
            mWave.lineTo(x, waterTop + (float) (amplitude * Math.sin(angle)));
        }
        mWave.lineTo(w, h);
        mWave.close();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        canvas.drawPath(mWave, mPaint);
    }
}
