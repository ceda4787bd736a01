/*
 * Draws a progress ring for arrivals against the expected count. A full ring in the background
 * color is overlaid by an arc in the main color, which starts at the top and sweeps clockwise by
 * now/total of a turn. The count as now/total and a caption are drawn at the center. setNumber
 * only stores the counts for the next draw.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.TalnoVex.FiiRichHumanLogistics.R;

public class ViewForGroupCircularStatistics extends View {
    private int mFirstColor = getResources().getColor(R.color.colorBack);   //Background circle color
    private int mSecondColor = getResources().getColor(R.color.colorMain); //Arc color
    private int now = 0;                                        //Number of arrivals
    private int total = 0;                                     //Number expected to arrive

    int centerX, centerY;
    Paint mPaint = new Paint();
    Paint paint = new Paint();

    public ViewForGroupCircularStatistics(Context context) {
        super(context);
    }

    public ViewForGroupCircularStatistics(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewForGroupCircularStatistics(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Half of the 20-pixel stroke reaches outside the radius, so taking 10 off keeps the ring
        // inside the view's width.
        int radius = centerX - 10;                          //Leave room for the stroke
        mPaint.setStrokeWidth(20);                       //Set brush width
        mPaint.setAntiAlias(true);                      //Anti-aliasing
        mPaint.setStyle(Paint.Style.STROKE);             //Empty but borders
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);  //Define the coordinates of the ellipse to be packaged

        mPaint.setColor(mFirstColor);
        canvas.drawCircle(centerX, centerY, radius, mPaint);     //Draw the full circle

        //可以修改扇形起始角度，扇形占用角度，画出的是部分扇形
        mPaint.setColor(mSecondColor);
        // getProgress widens the int counts to float, so 15 of 20 gives 270 degrees rather than
        // the 0 that integer division would give.
        canvas.drawArc(oval, -90, getProgress(now, total), false, mPaint);  //draw arc

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(45);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();     //字体高度
        // FontMetrics.top is negative, and when it outweighs bottom, as with common fonts, offset
        // is negative. The count is then drawn above the center and the caption the same distance
        // below it.
        int offset = (int) (fontMetrics.top + fontMetrics.bottom);
        canvas.drawText(getPer(now, total), centerX, centerY + offset, paint);   //字体
        String text = getResources().getString(R.string.list_arrival) + "/" + getResources().getString(R.string.list_shouldarrival);
        canvas.drawText(text, centerX, centerY - offset, paint);
    }

    /**
     * Returns the raw ratio, such as "15/20", not a percentage.
     */
    private String getPer(int part, int whole) {
        return part + "/" + whole;
    }

    public float getProgress(float part, float whole) {
        postInvalidate();
        return part / whole * 360;
    }

    public void setNumber(int now, int total) {
        this.now = now;
        this.total = total;
    }
}
