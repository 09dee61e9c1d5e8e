// Stand-in for MPAndroidChart's BarData: the data sets of a bar chart, the bar width and value text style.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    private final List<IBarDataSet> mDataSets;
    private float mBarWidth = 0.85f;
    private float mValueTextSize = 10f;
    private float mYMax;

    public BarData(List<IBarDataSet> dataSets) {
        mDataSets = dataSets;
        notifyDataChanged();
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** Recomputes the tallest stack after the entries changed. */
    public void notifyDataChanged() {
        mYMax = 0;
        for (IBarDataSet set : mDataSets)
            for (BarEntry e : set.getValues())
                mYMax = Math.max(mYMax, e.getY());
    }

    public float getYMax() {
        return mYMax;
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    /** Sets the value typeface of every data set. */
    public void setValueTypeface(Typeface typeface) {
        for (IBarDataSet set : mDataSets)
            ((BarDataSet) set).setValueTypeface(typeface);
    }
}
