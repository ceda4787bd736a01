package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.List;

/**
 * Line chart of the statistics screen (the number of staff working overtime each day): one point
 * a day, its label under the x axis, the y axis from the minimum to the maximum value set. Lists
 * left null (no data yet) draw the axes only; a value above the maximum is drawn at the top.
 */
public class MyLineChartView extends View {

    /** Horizontal grid lines drawn between the minimum and the maximum. */
    private static final int GRID_LINES = 4;

    private int maxValueY = 0;
    private int minValueY = 0;
    private List<String> xValues;
    private List<Integer> yValues;

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLineChartView(Context context) {
        this(context, null);
    }

    public MyLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        axisPaint.setColor(getResources().getColor(R.color.colorView));
        axisPaint.setStrokeWidth(density);
        linePaint.setColor(getResources().getColor(R.color.colorMain));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(getResources().getColor(R.color.colorMain));
        textPaint.setColor(getResources().getColor(R.color.colorText1));
        textPaint.setTextSize(10 * density);
    }

    public void setMaxValueY(int maxValueY) {
        this.maxValueY = maxValueY;
        invalidate();
    }

    public void setMinValueY(int minValueY) {
        this.minValueY = minValueY;
        invalidate();
    }

    public void setXValues(List<String> xValues) {
        this.xValues = xValues;
        invalidate();
    }

    public void setYValues(List<Integer> yValues) {
        this.yValues = yValues;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize();
        float left = textPaint.measureText(String.valueOf(Math.max(maxValueY, 0))) + textHeight;
        float top = textHeight;
        float right = getWidth() - textHeight;
        float bottom = getHeight() - 2 * textHeight;
        if (right <= left || bottom <= top) {
            return;
        }
        int range = Math.max(1, maxValueY - minValueY);

        // The grid with the y labels, from the minimum at the bottom to the maximum at the top.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= GRID_LINES; i++) {
            float y = bottom - (bottom - top) * i / GRID_LINES;
            canvas.drawLine(left, y, right, y, axisPaint);
            int value = minValueY + Math.round((float) range * i / GRID_LINES);
            canvas.drawText(String.valueOf(value), left - textHeight / 2, y + textHeight / 3, textPaint);
        }

        int count = xValues == null ? 0 : xValues.size();
        if (yValues != null) {
            count = Math.min(count, yValues.size());
        }
        if (count == 0) {
            return;
        }
        float step = count > 1 ? (right - left) / (count - 1) : 0;
        float startX = count > 1 ? left : (left + right) / 2;
        // Labels are thinned out so that they do not overlap: every n-th day is named.
        float labelWidth = textPaint.measureText(xValues.get(0)) + textHeight;
        int every = step > 0 ? Math.max(1, (int) Math.ceil(labelWidth / step)) : 1;
        textPaint.setTextAlign(Paint.Align.CENTER);
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float x = startX + step * i;
            if (i % every == 0 || i == count - 1) {
                canvas.drawText(xValues.get(i), x, bottom + 1.5f * textHeight, textPaint);
            }
            if (yValues == null) {
                continue;
            }
            int value = Math.max(minValueY, Math.min(yValues.get(i), minValueY + range));
            float y = bottom - (bottom - top) * (value - minValueY) / range;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 1.5f, pointPaint);
        }
        if (yValues != null) {
            canvas.drawPath(path, linePaint);
        }
    }
}
