// Stand-in for MPAndroidChart's ChartData base (no registry serves the library): the settings all chart data share.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

public abstract class ChartData {
    private boolean highlightEnabled = true;

    public boolean isHighlightEnabled() { return highlightEnabled; }

    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }

    // Value texts, which this stand-in does not draw.
    public void setValueTextSize(float size) {}
    public void setValueTextColor(int color) {}
    public void setValueTypeface(Typeface typeface) {}
}
