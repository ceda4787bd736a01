/*
 * Draws a pie chart of on-duty versus off-duty counts: a full circle in the first color, a sector
 * in the second color for the on-duty share, and a leader line with a percentage label for each
 * part. onDraw reads the counts given to setNumber and works out the geometry on every pass. When
 * total is zero it draws a no-data message instead. Label placement uses mProgress, which
 * getProgress sets while the sector is drawn, so that call must come before the label math.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.text.NumberFormat;

public class ViewForDetailCircularStatistics extends View {
    private int mFirstColor = Color.parseColor("#f3b863");  //Default color
    private int mSecondColor = Color.parseColor("#5bc77e");
    private float out = 0;                                      //Set the progress of the number of outgoing positions
    private float on = 0;
    private float total = 0;
    private float mProgress;                                 //Progress

    int centerX;
    int centerY;
    int radius;
    Paint mPaint = new Paint();
    TextPaint mTextPaint = new TextPaint();

    public ViewForDetailCircularStatistics(Context context) {
        super(context);

        setWillNotDraw(false);
    }

    public ViewForDetailCircularStatistics(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
    }

    public ViewForDetailCircularStatistics(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radius is a quarter of the smaller side, which leaves room outside the circle for
        // labels; a 400x300 view gives center (200,150) and radius 75.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        if (centerX < centerY) {
            radius = centerX / 2;
        } else {
            radius = centerY / 2;
        }

        mPaint.setAntiAlias(true);               //Anti-aliasing
        mPaint.setStyle(Paint.Style.FILL);      //Set the style to be filled
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);  //Define the coordinates of the ellipse to be packaged

        mPaint.setColor(mFirstColor);
        canvas.drawCircle(centerX, centerY, radius, mPaint);     //Draw the full circle

        //可以修改扇形起始角度，扇形占用角度，画出的是部分扇形
        if (total == 0) {
            mTextPaint.setStrokeWidth(2);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextSize(45);
            mTextPaint.setColor(Color.BLACK);
            String str = getResources().getString(R.string.noData);
            float strW = Layout.getDesiredWidth(str, 0, str.length(), mTextPaint);
            canvas.drawText(str, centerX - strW / 2, centerY, mTextPaint);        //No data this day, indicates downward
        } else {
            mPaint.setColor(mSecondColor);
            // The sector starts at -45 degrees, up and to the right on the canvas, and sweeps
            // clockwise by on/total*360.
            canvas.drawArc(oval, -45, getProgress(on, total), true, mPaint);  //Draw the on-duty sector

            mTextPaint.setStrokeWidth(2);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextSize(45);
            mTextPaint.setColor(Color.BLACK);

            //Label each sector at the point on the circle in the middle of its arc
            float onX = (float) (centerX + radius * Math.cos((mProgress / 2 + (-45F)) * Math.PI / 180));
            float onY = (float) (centerY + radius * Math.sin((mProgress / 2 + (-45F)) * Math.PI / 180));
            drawText(canvas, "在岗：" + getPer(on, total), onX, onY, mTextPaint);

            // Going back half of the remaining arc from the start angle reaches the middle of the
            // uncovered part; with mProgress 270 that is -45 + (-45) = -90, the top.
            float outX = (float) (centerX + radius * Math.cos(((mProgress - 360F) / 2 + (-45F)) * Math.PI / 180));
            float outY = (float) (centerY + radius * Math.sin(((mProgress - 360F) / 2 + (-45F)) * Math.PI / 180));
            drawText(canvas, "脱岗：" + getPer(out, total), outX, outY, mTextPaint);
        }
    }

    /**
     * Gives a's share of b as a percentage with at most two fraction digits in the default locale,
     * so 1 of 3 gives 33.33%.
     */
    private String getPer(float a, float b) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(a / b * 100) + "%";
    }

    /**
     * The sweep is stored in mProgress as well as returned, because the label positions in onDraw
     * reuse it.
     */
    public float getProgress(float mProgressOut, float a) {
        mProgress = mProgressOut / a * 360;
        postInvalidate();

        return mProgress;
    }

    public void setNumber(float on, float out, float total) {
        this.out = out;
        this.on = on;
        this.total = total;
    }

    /**
     * The leader runs 30 pixels diagonally away from the center, then horizontally for the text's
     * width. The text sits above that run in the upper quadrants and below it in the lower ones.
     */
    private void drawText(Canvas canvas, String text, float XPoint, float YPoint, TextPaint mPaint) {
        float textWidth = (int) Layout.getDesiredWidth(text, 0, text.length(), mPaint);
        int XLineLength = 30;
        float absoluteX = XPoint;  //起点X坐标绝对位置
        float absoluteY = YPoint;  //起点Y坐标绝对位置
        float endX = 0;            //终点X坐标
        float endY = 0;            //终点Y坐标
        float lineEndX = 0;        //水平线终点X坐标
        float endX_T = 0;          //字体绝对位置X
        float endY_T = 0;          //字体绝对位置Y

        // Because the checks mix strict and non-strict bounds, every point falls in some quadrant;
        // a point exactly at the center matches both the first and the last check, and the last
        // wins.
        if (XPoint <= centerX && YPoint <= centerY) {    //左上1
            endX = absoluteX - XLineLength;
            endY = absoluteY - XLineLength;
            lineEndX = endX - textWidth;
            // On the left the text starts at the far end of the run, so it ends at the diagonal's
            // tip.
            endX_T = lineEndX;
            endY_T = endY - 10;
        }

        if (XPoint < centerX && YPoint > centerY) {     //左下2
            endX = absoluteX - XLineLength;
            endY = absoluteY + XLineLength;
            lineEndX = endX - textWidth;
            endX_T = lineEndX;
            endY_T = endY + 50;
        }

        if (XPoint > centerX && YPoint < centerY) {         //右上3
            endX = absoluteX + XLineLength;
            endY = absoluteY - XLineLength;
            lineEndX = endX + textWidth;
            endX_T = endX;
            endY_T = endY - 10;
        }

        if (XPoint >= centerX && YPoint >= centerY) {    //右下4
            endX = absoluteX + XLineLength;
            endY = absoluteY + XLineLength;
            lineEndX = endX + textWidth;
            endX_T = endX;
            endY_T = endY + 50;
        }

        // 三部分
        canvas.drawLine(absoluteX, absoluteY, endX, endY, mPaint);    //起点到斜拉点
        canvas.drawLine(endX, endY, lineEndX, endY, mPaint);          //斜拉点水平延伸
        canvas.drawText(text, endX_T, endY_T, mPaint);
    }
}
