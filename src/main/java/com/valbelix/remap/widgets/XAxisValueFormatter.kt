package com.valbelix.remap.widgets

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

/**
 * Labels the bar chart's x axis: the bar at x = i gets labels[i]; values outside the bars get no
 * label.
 */
class XAxisValueFormatter(private val labels: List<String>, chart: BarChart) : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        val index = value.toInt()
        return if (index >= 0 && index < labels.size) labels[index] else ""
    }
}
