// Stand-in for MPAndroidChart's AxisBase (no registry serves the library): the settings both axes keep; no axis is drawn.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class AxisBase {
    private boolean enabled = true;
    private boolean drawGridLines = true;
    private Typeface typeface;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public Typeface getTypeface() { return typeface; }

    public void setTypeface(Typeface typeface) { this.typeface = typeface; }
}
