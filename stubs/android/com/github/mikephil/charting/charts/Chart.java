// Stand-in for MPAndroidChart's Chart base (no registry serves the library): keeps the data and shared settings, draws the no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected OnChartValueSelectedListener selectionListener;
    protected Highlight[] highlighted;
    private final Legend legend = new Legend();
    private T data;
    /**
     * This is empty by default, so a chart without data or text draws nothing. MPAndroidChart
     * instead shows its own default message.
     */
    private String noDataText = "";
    private String noDataTextDescription;
    /**
     * The description and the legend are only stored, and onDraw draws neither, while
     * MPAndroidChart draws both.
     */
    private String description = "";
    private boolean touchEnabled = true;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() { return data; }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /**
     * This only redraws, unlike the library, which also recalculates the chart's ranges here.
     */
    public void notifyDataSetChanged() { invalidate(); }

    public void setNoDataText(String text) { noDataText = text; }

    public void setNoDataTextDescription(String text) { noDataTextDescription = text; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public boolean isTouchEnabled() { return touchEnabled; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public Legend getLegend() { return legend; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectionListener = listener; }

    public void highlightValues(Highlight[] highlights) {
        highlighted = highlights;
        invalidate();
    }

    /** The stand-in does not animate: the chart is drawn at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data != null) {
            drawData(canvas);
            return;
        }
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
        if (noDataTextDescription != null)
            canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() * 1.5f, paint);
    }

    /** Draws one solid shape per entry. */
    protected abstract void drawData(Canvas canvas);
}
