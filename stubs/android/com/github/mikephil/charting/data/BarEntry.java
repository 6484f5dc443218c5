// Stand-in for MPAndroidChart's BarEntry (no registry serves the library): a bar's x, height and data object.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
