// Stand-in for MPAndroidChart's Legend (no registry serves the library): keeps its labels and settings; no legend is drawn.
package com.github.mikephil.charting.components;

import java.util.List;

public class Legend {
    /**
     * Each of these enums keeps a single value, where MPAndroidChart's offer several legend
     * positions and forms.
     */
    public enum LegendPosition { BELOW_CHART_LEFT }

    public enum LegendForm { LINE }

    private boolean enabled = true;
    private List<String> computedLabels;
    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm form = LegendForm.LINE;
    private boolean wordWrapEnabled;
    private float xEntrySpace;
    private float yEntrySpace;
    private float yOffset;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setComputedLabels(List<String> labels) { computedLabels = labels; }

    public LegendPosition getPosition() { return position; }

    public void setPosition(LegendPosition position) { this.position = position; }

    public LegendForm getForm() { return form; }

    public void setForm(LegendForm form) { this.form = form; }

    public boolean isWordWrapEnabled() { return wordWrapEnabled; }

    public void setWordWrapEnabled(boolean enabled) { wordWrapEnabled = enabled; }

    public float getXEntrySpace() { return xEntrySpace; }

    public void setXEntrySpace(float space) { xEntrySpace = space; }

    public float getYEntrySpace() { return yEntrySpace; }

    public void setYEntrySpace(float space) { yEntrySpace = space; }

    public float getYOffset() { return yOffset; }

    public void setYOffset(float offset) { yOffset = offset; }
}
