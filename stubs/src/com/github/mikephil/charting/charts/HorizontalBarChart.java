// Stand-in for MPAndroidChart's HorizontalBarChart: keeps the bar data, draws plain stacked bars and reports a tapped bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Entry i is drawn as row i from the top, its stack growing to the right. The x axis labels sit
 * beside the rows, the left value axis above them and the right value axis below.
 */
public class HorizontalBarChart extends View {
    private BarData mData;
    private OnChartValueSelectedListener mListener;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    /**
     * The legend is only handed out by getLegend and is never drawn, while MPAndroidChart draws it
     * beside the chart.
     */
    private final Legend mLegend = new Legend();
    private boolean mDrawGridBackground = true;
    private boolean mDrawBarShadow;
    private int mMaxVisibleValueCount = 100;
    private String mDescription = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mGrid = new RectF();
    private float mAxisMax;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public BarData getData() {
        return mData;
    }

    /** Recomputes the value range from the data. */
    public void notifyDataSetChanged() {
        // The range runs from the left axis minimum up to the greater of that minimum plus one and
        // the data's largest y, with no extra space on top, while MPAndroidChart leaves spacing
        // above the top value; both value axes share this range, while MPAndroidChart gives each
        // axis its own.
        mAxisMax = mAxisLeft.getAxisMinValue() + 1;
        if (mData != null)
            mAxisMax = Math.max(mAxisMax, mData.getYMax());
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** This chart does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
    }

    /** Values are always drawn inside their bar parts. */
    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Each bar always fits its own row here. */
    public void setFitBars(boolean enabled) {
    }

    /** Shows the bars at once; there is no animation. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    private List<BarEntry> entries() {
        // Only the first data set is read and drawn, while MPAndroidChart draws every data set in
        // the BarData.
        return mData.getDataSetByIndex(0).getValues();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float valueToX(float value) {
        float min = mAxisLeft.getAxisMinValue();
        return mGrid.left + (value - min) / (mAxisMax - min) * mGrid.width();
    }

    /** A step of 1, 2 or 5 times a power of ten, giving at most labelCount steps. */
    private float valueStep(int labelCount) {
        float raw = (mAxisMax - mAxisLeft.getAxisMinValue()) / Math.max(1, labelCount);
        float power = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        for (float f : new float[]{1, 2, 5, 10})
            if (f * power >= raw)
                return Math.max(f * power, 1);
        return 1;
    }

    private void layoutGrid(int count) {
        mPaint.setTextSize(dp(10));
        mPaint.setTypeface(mXAxis.getTypeface());
        float labelWidth = 0;
        for (int i = 0; i < count; i++)
            labelWidth = Math.max(labelWidth, mPaint.measureText(mXAxis.getFormattedLabel(i)));
        labelWidth += dp(6);
        float band = dp(16);
        boolean left = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mGrid.set(dp(4) + (left ? labelWidth : 0), dp(4) + band,
                getWidth() - dp(12) - (left ? 0 : labelWidth), getHeight() - dp(4) - band);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || entries().isEmpty())
            return;
        List<BarEntry> entries = entries();
        int count = entries.size();
        layoutGrid(count);
        float rowHeight = mGrid.height() / count;

        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mGrid, mPaint);
        }

        // Value grid lines with the left axis labels above and the right axis labels below.
        float step = valueStep(mAxisLeft.getLabelCount());
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (float v = mAxisLeft.getAxisMinValue(); v <= mAxisMax + 0.001f; v += step) {
            float x = valueToX(v);
            if (mAxisLeft.isDrawGridLinesEnabled() || mAxisRight.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(x, mGrid.top, x, mGrid.bottom, mPaint);
            }
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTypeface(mAxisLeft.getTypeface());
            canvas.drawText(mAxisLeft.getFormattedLabel(v), x, mGrid.top - dp(4), mPaint);
            mPaint.setColor(mAxisRight.getTextColor());
            mPaint.setTypeface(mAxisRight.getTypeface());
            canvas.drawText(mAxisRight.getFormattedLabel(v), x, mGrid.bottom + dp(12), mPaint);
        }

        // Entry labels beside the rows, spaced by the granularity and the label count.
        boolean left = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        int labelStep = (int) Math.max(Math.ceil(mXAxis.getGranularity()),
                Math.ceil((double) count / Math.max(1, mXAxis.getLabelCount())));
        mPaint.setColor(mXAxis.getTextColor());
        mPaint.setTypeface(mXAxis.getTypeface());
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < count; i += labelStep) {
            float y = mGrid.top + (i + 0.5f) * rowHeight + dp(3);
            canvas.drawText(mXAxis.getFormattedLabel(entries.get(i).getX()),
                    left ? mGrid.left - dp(3) : mGrid.right + dp(3), y, mPaint);
        }

        mPaint.setColor(Color.DKGRAY);
        if (mXAxis.isDrawAxisLineEnabled()) {
            float x = left ? mGrid.left : mGrid.right;
            canvas.drawLine(x, mGrid.top, x, mGrid.bottom, mPaint);
        }
        if (mAxisLeft.isDrawAxisLineEnabled())
            canvas.drawLine(mGrid.left, mGrid.top, mGrid.right, mGrid.top, mPaint);
        if (mAxisRight.isDrawAxisLineEnabled())
            canvas.drawLine(mGrid.left, mGrid.bottom, mGrid.right, mGrid.bottom, mPaint);

        // The stacked bars, each part in its data set colour, with its value.
        IBarDataSet set = mData.getDataSetByIndex(0);
        boolean drawValues = count <= mMaxVisibleValueCount;
        float barHeight = rowHeight * mData.getBarWidth();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(dp(mData.getValueTextSize()));
        mPaint.setTypeface(set.getValueTypeface());
        for (int i = 0; i < count; i++) {
            float top = mGrid.top + i * rowHeight + (rowHeight - barHeight) / 2;
            if (mDrawBarShadow) {
                mPaint.setColor(Color.argb(40, 0, 0, 0));
                canvas.drawRect(mGrid.left, top, mGrid.right, top + barHeight, mPaint);
            }
            float[] vals = entries.get(i).getYVals();
            float sum = mAxisLeft.getAxisMinValue();
            for (int k = 0; k < vals.length; k++) {
                float x0 = valueToX(sum);
                sum += vals[k];
                float x1 = valueToX(sum);
                mPaint.setColor(set.getColor(k));
                canvas.drawRect(x0, top, x1, top + barHeight, mPaint);
                if (drawValues && vals[k] > 0) {
                    mPaint.setColor(set.getValueTextColor());
                    // Values are drawn as rounded whole numbers, while MPAndroidChart formats them
                    // through the data set's value formatter.
                    canvas.drawText(String.valueOf(Math.round(vals[k])), (x0 + x1) / 2,
                            top + barHeight / 2 + dp(3), mPaint);
                }
            }
        }

        if (mDescription != null && !mDescription.isEmpty()) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(mDescription, getWidth() - dp(4), getHeight() - dp(4), mPaint);
        }
    }

    /** A tap anywhere in a bar's row selects that bar; a tap outside the rows selects nothing. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || mListener == null)
            return false;
        // Only the finger lifting is handled, so there is no dragging and no highlight drawn on
        // the chosen bar, both of which MPAndroidChart has.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            List<BarEntry> entries = entries();
            layoutGrid(entries.size());
            int row = (int) ((event.getY() - mGrid.top) / (mGrid.height() / entries.size()));
            if (mGrid.contains(event.getX(), event.getY()) && row < entries.size()) {
                BarEntry entry = entries.get(row);
                mListener.onValueSelected(entry, new Highlight(entry.getX()));
            } else {
                mListener.onNothingSelected();
            }
        }
        return true;
    }
}
