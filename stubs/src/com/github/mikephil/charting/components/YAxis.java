// Stand-in for MPAndroidChart's YAxis: an axis of the bar values.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
