// Stand-in for MPAndroidChart's ColorTemplate (no registry serves the library): colour palettes of its own choosing.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] COLORFUL_COLORS = {0xFF43A047, 0xFFE53935, 0xFF1E88E5, 0xFFFFB300, 0xFF8E24AA};
    public static final int[] LIBERTY_COLORS = {0xFF5C6BC0, 0xFF26A69A, 0xFF8D6E63, 0xFF78909C, 0xFFAB47BC};
    public static final int[] PASTEL_COLORS = {0xFFA5D6A7, 0xFFEF9A9A, 0xFF90CAF9, 0xFFFFE082, 0xFFCE93D8};

    public static int getHoloBlue() { return 0xFF33B5E5; }
}
