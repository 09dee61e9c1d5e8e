// Stand-in for MPAndroidChart's Entry: one x position of a data set.
package com.github.mikephil.charting.data;

public class Entry {
    private final float mX;

    public Entry(float x) {
        mX = x;
    }

    public float getX() {
        return mX;
    }
}
