// Stand-in for MPAndroidChart's BarEntry: one stacked bar, its parts in stack order.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final float[] mYVals;

    public BarEntry(float x, float[] yVals) {
        super(x);
        mYVals = yVals;
    }

    public float[] getYVals() {
        return mYVals;
    }

    /** The height of the whole stack. */
    public float getY() {
        float sum = 0;
        for (float v : mYVals)
            sum += v;
        return sum;
    }
}
