// Stand-in for MPAndroidChart's BarChart (no registry serves the library): one solid bar per entry, from the left axis minimum.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Nothing here reads the right axis. MPAndroidChart draws both y axes unless one is disabled.
     */
    private final YAxis axisRight = new YAxis();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    // Styling that this stand-in does not draw (bars always fill the view; no shadows, values, grid or zoom).
    public void setFitBars(boolean enabled) {}
    public void setDrawBarShadow(boolean enabled) {}
    public void setDrawValueAboveBar(boolean enabled) {}
    public void setPinchZoom(boolean enabled) {}
    public void setDrawGridBackground(boolean enabled) {}

    @Override
    protected void drawData(Canvas canvas) {
        BarData data = getData();
        float half = data.getBarWidth() / 2;
        float xLow = data.getXMin() - half, xRange = data.getXMax() + half - xLow;
        float yLow = axisLeft.getAxisMinValue();
        float yRange = data.getYMax() * (1 + axisLeft.getSpaceTop() / 100f) - yLow;
        if (xRange <= 0 || yRange <= 0) return;
        float sx = getWidth() / xRange, sy = getHeight() / yRange;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                paint.setColor(set.getColor(i));
                canvas.drawRect((e.getX() - half - xLow) * sx, getHeight() - (e.getY() - yLow) * sy,
                        (e.getX() + half - xLow) * sx, getHeight(), paint);
            }
        }
    }
}
