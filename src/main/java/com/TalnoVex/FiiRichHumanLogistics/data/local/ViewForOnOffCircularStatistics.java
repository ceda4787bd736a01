package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.TalnoVex.FiiRichHumanLogistics.R;

public class ViewForOnOffCircularStatistics extends View {
    private int mFirstColor = getResources().getColor(R.color.colorBack);   //Background circle color
    private int mSecondColor = getResources().getColor(R.color.colorMain); //Arc color
    private float now = 0;                                  //Current count
    private float total = 0;                               //Total count

    int centerX, centerY;
    Paint mPaint = new Paint();
    Paint paint = new Paint();
    private int flag = 0;

    public ViewForOnOffCircularStatistics(Context context) {
        super(context);
    }

    public ViewForOnOffCircularStatistics(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewForOnOffCircularStatistics(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Radius from the width only, with 10 px kept for half of the 20 px stroke.
        int radius = centerX - 10;                          //Leave room for the stroke
        mPaint.setStrokeWidth(20);                       //Set brush width
        mPaint.setAntiAlias(true);                      //Anti-aliasing
        mPaint.setStyle(Paint.Style.STROKE);             //Empty but borders
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);  //Define the coordinates of the ellipse to be packaged

        mPaint.setColor(mFirstColor);
        canvas.drawCircle(centerX, centerY, radius, mPaint);     //Draw the full circle

        //You can modify the starting angle of the sector, and the angle of the sector, and draw a partial sector
        mPaint.setColor(mSecondColor);
        canvas.drawArc(oval, -90, getProgress(now, total), false, mPaint);  //draw arc

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(45);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();     //字体高度
        // Measured at size 45, but the texts below use 50 and 30, so their spacing comes from the
        // size-45 metrics.
        int offset = (int) (fontMetrics.top + fontMetrics.bottom);

        paint.setTextSize(50);
        canvas.drawText(getPer(now, total), centerX, centerY + offset, paint);   //字体
        paint.setTextSize(30);
        // flag 1 and 2 pick the caption; any other value, including the default 0, draws none.
        if (flag == 1)
            canvas.drawText(getResources().getString(R.string.onoff_onoff_chart1), centerX, centerY - offset, paint);
        else if (flag == 2)
            canvas.drawText(getResources().getString(R.string.onoff_onoff_chart), centerX, centerY - offset, paint);
    }

    /**
     * Rounded to a whole percent: 2 of 3 gives "67%". With total 0, 0/0 rounds to "0%" and a
     * positive count to "2147483647%".
     */
    private String getPer(float part, float whole) {
        // 四舍五入为整数百分比
        return Math.round(part / whole * 100) + "%";
    }

    /**
     * Computes the sweep in degrees, and requests a redraw.
     */
    public float getProgress(float part, float whole) {
        postInvalidate();
        return part / whole * 360;
    }

    public void setNumber(float now, float total, int flag) {
        this.now = now;
        this.total = total;
        this.flag = flag;
    }
}
