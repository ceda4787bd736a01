package com.TalnoVex.FiiRichHumanLogistics.data.local.columnchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grouped bar chart (the abnormal statistics by day or by week): the groups side by side along
 * the x axis, each with its bars next to each other and its name under them, every bar as high as
 * its value against the maximum y and filled with the colours of its place in the group (a
 * gradient from the first colour at the top to the second at the bottom).
 */
public class MultiGroupHistogramView extends View {

    private List<MultiGroupHistogramGroupData> dataList = new ArrayList<>();
    /** The colours of the bars by their place in a group: {top, bottom}. */
    private int[][] histogramColors = new int[0][];
    private int maxY = 0;

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    public MultiGroupHistogramView(Context context) {
        this(context, null);
    }

    public MultiGroupHistogramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiGroupHistogramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        axisPaint.setColor(getResources().getColor(R.color.colorView));
        axisPaint.setStrokeWidth(density);
        textPaint.setColor(getResources().getColor(R.color.colorText1));
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The groups to draw, replacing those drawn before; an empty list clears the chart. */
    public void setDataList(List<MultiGroupHistogramGroupData> dataList) {
        this.dataList = dataList == null ? new ArrayList<MultiGroupHistogramGroupData>() : dataList;
        invalidate();
    }

    /** One {top, bottom} colour pair for each place in a group, first bar first. */
    public void setHistogramColor(int[]... colors) {
        this.histogramColors = colors == null ? new int[0][] : colors;
        invalidate();
    }

    /** The value drawn at the top of the chart; a larger value is drawn at the top too. */
    public void setMaxY(int maxY) {
        this.maxY = maxY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize();
        float left = getPaddingLeft() + textHeight / 2;
        float right = getWidth() - getPaddingRight() - textHeight / 2;
        float top = getPaddingTop() + textHeight * 1.5f;
        float bottom = getHeight() - getPaddingBottom() - textHeight * 2;
        if (right <= left || bottom <= top) {
            return;
        }
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        int groups = dataList.size();
        if (groups == 0) {
            return;
        }
        int scale = Math.max(1, maxY);
        float groupWidth = (right - left) / groups;
        for (int g = 0; g < groups; g++) {
            MultiGroupHistogramGroupData group = dataList.get(g);
            List<MultiGroupHistogramChildData> children = group.getChildDataList();
            float groupLeft = left + groupWidth * g;
            // The bars take two thirds of the group's width, the rest is the gap between groups.
            float barWidth = children.isEmpty() ? 0 : groupWidth * 2 / 3 / children.size();
            float barsLeft = groupLeft + groupWidth / 6;
            for (int c = 0; c < children.size(); c++) {
                int value = Math.max(0, Math.min(children.get(c).getValue(), scale));
                bar.set(barsLeft + barWidth * c, bottom - (bottom - top) * value / scale,
                        barsLeft + barWidth * (c + 1), bottom);
                int[] colors = c < histogramColors.length ? histogramColors[c] : null;
                if (colors != null && colors.length >= 2) {
                    barPaint.setShader(new LinearGradient(0, bar.top, 0, bar.bottom, colors[0], colors[1],
                            Shader.TileMode.CLAMP));
                } else {
                    barPaint.setShader(null);
                    barPaint.setColor(colors != null && colors.length == 1 ? colors[0]
                            : getResources().getColor(R.color.colorMain));
                }
                canvas.drawRect(bar, barPaint);
                canvas.drawText(String.valueOf(children.get(c).getValue()), bar.centerX(), bar.top - textHeight / 3,
                        textPaint);
            }
            canvas.drawText(group.getGroupName(), groupLeft + groupWidth / 2, bottom + textHeight * 1.5f, textPaint);
        }
    }
}
