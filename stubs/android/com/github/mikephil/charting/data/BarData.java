// Stand-in for MPAndroidChart's BarData (no registry serves the library): the bar sets, the bar width and the value ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData {
    private final List<IBarDataSet> dataSets;
    private float barWidth = 0.85f;
    private float xMin, xMax, yMax;

    public BarData(IBarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
        notifyDataChanged();
    }

    public List<IBarDataSet> getDataSets() { return dataSets; }

    /** Width of each bar in x units. */
    public float getBarWidth() { return barWidth; }

    public void setBarWidth(float width) { barWidth = width; }

    public float getXMin() { return xMin; }

    public float getXMax() { return xMax; }

    public float getYMax() { return yMax; }

    /** Recomputes the value ranges from the entries. */
    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMax = 0f;
        for (IBarDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) xMin = xMax = 0f;
    }
}
