// Stand-in for MPAndroidChart's PieData (no registry serves the library): a pie's one data set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData extends ChartData {
    private final PieDataSet dataSet;
    private PercentFormatter valueFormatter;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() { return dataSet; }

    public void setValueFormatter(PercentFormatter formatter) { valueFormatter = formatter; }
}
