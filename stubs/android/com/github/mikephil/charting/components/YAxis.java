// Stand-in for MPAndroidChart's YAxis (no registry serves the library): keeps its label settings, minimum and top space.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private int labelCount = 6;
    private float spaceTop = 10f;
    private float axisMinValue;

    public void setLabelCount(int count, boolean force) { labelCount = count; }

    public YAxisLabelPosition getPosition() { return position; }

    public void setPosition(YAxisLabelPosition position) { this.position = position; }

    /** Space above the highest value, in percent of the range. */
    public float getSpaceTop() { return spaceTop; }

    public void setSpaceTop(float percent) { spaceTop = percent; }

    public float getAxisMinValue() { return axisMinValue; }

    public void setAxisMinValue(float min) { axisMinValue = min; }
}
