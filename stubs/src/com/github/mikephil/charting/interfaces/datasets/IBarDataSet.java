// Stand-in for MPAndroidChart's IBarDataSet: what the chart reads from a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {
    List<BarEntry> getValues();

    int getColor(int stackIndex);

    int getValueTextColor();

    Typeface getValueTypeface();
}
