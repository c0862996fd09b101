// Stand-in for the MPAndroidChart class of this name (the chart library is not served by any
// registry here): a plain view, written from the loyalty yearly chart's calls, that draws the
// bars of its data and reports a tapped bar to its OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Bars are laid out one slot per x step (x runs from 0 to the largest entry x); each bar takes
 * the data's bar width of its slot and its height is its y over the largest y. Axis labels come
 * from the x axis' formatter. A tap inside a slot that holds an entry selects it.
 */
public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private BarData data;
    private OnChartValueSelectedListener listener;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private int maxVisibleValueCount = 100;
    private float phaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(Color.LTGRAY);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Grows the bars from 0 to full height over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float maxX() {
        float max = 0f;
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                for (BarEntry e : set.getEntries()) {
                    max = Math.max(max, e.getX());
                }
            }
        }
        return max;
    }

    private float maxY() {
        float max = 0f;
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                for (BarEntry e : set.getEntries()) {
                    max = Math.max(max, e.getY());
                }
            }
        }
        return max;
    }

    private float labelHeight() {
        return xAxis.isEnabled() ? textPaint.getTextSize() * 1.6f : 0f;
    }

    private float slotWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (maxX() + 1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float label = labelHeight();
        boolean labelsOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float chartTop = top + (labelsOnTop ? label : 0f) + textPaint.getTextSize();
        float chartBottom = bottom - (labelsOnTop ? 0f : label);
        if (drawGridBackground) {
            Paint bg = new Paint();
            bg.setColor(0xFFF0F0F0);
            canvas.drawRect(left, chartTop, getWidth() - getPaddingRight(), chartBottom, bg);
        }
        if (data == null) {
            return;
        }
        float slot = slotWidth();
        float yMax = maxY();
        int count = (int) maxX() + 1;
        if (xAxis.isEnabled()) {
            float labelY = labelsOnTop ? top + textPaint.getTextSize() : bottom - label / 4f;
            for (int i = 0; i < count; i++) {
                float cx = left + slot * (i + 0.5f);
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(cx, chartTop, cx, chartBottom, linePaint);
                }
                String text = xAxis.getValueFormatter() != null
                        ? xAxis.getValueFormatter().getFormattedValue(i, xAxis) : String.valueOf(i);
                canvas.drawText(text, cx, labelY, textPaint);
            }
        }
        int entryCount = 0;
        for (IBarDataSet set : data.getDataSets()) {
            entryCount += set.getEntries().size();
        }
        float half = slot * data.getBarWidth() / 2f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
                float cx = left + slot * (e.getX() + 0.5f);
                if (drawBarShadow) {
                    Paint shadow = new Paint();
                    shadow.setColor(0xFFE0E0E0);
                    canvas.drawRect(cx - half, chartTop, cx + half, chartBottom, shadow);
                }
                float height = yMax > 0f ? (chartBottom - chartTop) * (e.getY() / yMax) * phaseY : 0f;
                float barTop = chartBottom - height;
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(cx - half, barTop, cx + half, chartBottom, barPaint);
                if (set.isDrawIconsEnabled() && e.getIcon() != null) {
                    Drawable icon = e.getIcon();
                    int size = (int) Math.min(half * 2f, textPaint.getTextSize() * 1.5f);
                    icon.setBounds((int) (cx - size / 2f), (int) (barTop - size), (int) (cx + size / 2f), (int) barTop);
                    icon.draw(canvas);
                }
                if (set.isDrawValuesEnabled() && entryCount <= maxVisibleValueCount) {
                    float valueY = drawValueAboveBar ? barTop - 4f : barTop + textPaint.getTextSize();
                    canvas.drawText(formatValue(e.getY()), cx, valueY, textPaint);
                }
            }
        }
    }

    private static String formatValue(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            BarEntry hit = entryAt(event.getX());
            if (listener != null) {
                if (hit != null) {
                    listener.onValueSelected(hit, new Highlight(hit.getX(), hit.getY()));
                } else {
                    listener.onNothingSelected();
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The entry whose slot holds the given x pixel, or null. */
    public BarEntry entryAt(float px) {
        if (data == null) {
            return null;
        }
        float slot = slotWidth();
        if (slot <= 0f) {
            return null;
        }
        int index = (int) Math.floor((px - getPaddingLeft()) / slot);
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                if ((int) e.getX() == index) {
                    return e;
                }
            }
        }
        return null;
    }
}
