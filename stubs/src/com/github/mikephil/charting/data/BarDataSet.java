// Stand-in for MPAndroidChart's BarDataSet: the bar entries with their stack colours and value text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private List<BarEntry> mValues;
    private int[] mColors = {Color.CYAN};
    private int mValueTextColor = Color.BLACK;
    private Typeface mValueTypeface;

    /**
     * The label is ignored in this stub, unlike MPAndroidChart, which keeps it as the data set's
     * label.
     */
    public BarDataSet(List<BarEntry> values, String label) {
        mValues = values;
    }

    public List<BarEntry> getValues() {
        return mValues;
    }

    public void setValues(List<BarEntry> values) {
        mValues = values;
    }

    public void setColors(int[] colors) {
        mColors = colors;
    }

    public int getColor(int stackIndex) {
        return mColors[stackIndex % mColors.length];
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTypeface(Typeface typeface) {
        mValueTypeface = typeface;
    }

    public Typeface getValueTypeface() {
        return mValueTypeface;
    }
}
