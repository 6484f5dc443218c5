// Stand-in for MPAndroidChart's PercentFormatter (no registry serves the library): marks values as percentages; the stand-in charts draw no value texts.
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
