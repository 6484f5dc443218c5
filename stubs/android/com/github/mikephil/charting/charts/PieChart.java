// Stand-in for MPAndroidChart's PieChart (no registry serves the library): one solid slice per entry; a tap reports its slice.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
    private final RectF oval = new RectF();
    private boolean drawHoleEnabled = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    /**
     * This starts at 0, so the first slice begins at three o'clock. MPAndroidChart defaults to
     * 270, which puts the first slice at twelve o'clock.
     */
    private float rotationAngle;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDrawHoleEnabled() { return drawHoleEnabled; }

    public void setDrawHoleEnabled(boolean enabled) { drawHoleEnabled = enabled; }

    public float getHoleRadius() { return holeRadius; }

    public void setHoleRadius(float percent) { holeRadius = percent; }

    public float getTransparentCircleRadius() { return transparentCircleRadius; }

    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public float getRotationAngle() { return rotationAngle; }

    public void setRotationAngle(float angle) { rotationAngle = angle; }

    public boolean isRotationEnabled() { return rotationEnabled; }

    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }

    // Styling that this stand-in does not draw (no hole, no texts on the slices).
    public void setEntryLabelTextSize(float size) {}
    public void setEntryLabelColor(int color) {}
    public void setEntryLabelTypeface(Typeface typeface) {}
    public void setDragDecelerationFrictionCoef(float coef) {}
    public void setUsePercentValues(boolean enabled) {}
    public void setCenterTextTypeface(Typeface typeface) {}
    public void setHoleColor(int color) {}
    public void setTransparentCircleColor(int color) {}
    public void setTransparentCircleAlpha(int alpha) {}
    public void setDrawCenterText(boolean enabled) {}

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = getData().getDataSet();
        float total = total(set);
        if (total <= 0) return;
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float start = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = 360f * set.getEntryForIndex(i).getY() / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled() || getData() == null) return super.onTouchEvent(event);
        // Only the lift of a touch is read. Dragging does not turn the pie even when rotation is
        // enabled, as it does in MPAndroidChart.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) select(sliceAt(event.getX(), event.getY()));
        return true;
    }

    /** The index of the slice under the point, or -1 outside the pie. */
    private int sliceAt(float x, float y) {
        PieDataSet set = getData().getDataSet();
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f, radius = Math.min(getWidth(), getHeight()) / 2f;
        float total = total(set);
        if (total <= 0 || dx * dx + dy * dy > radius * radius) return -1;
        // The hole is not excluded, so a tap at the centre of a pie that shows a hole still picks
        // a slice.
        double angle = ((Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle) % 360 + 360) % 360;
        float end = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += 360f * set.getEntryForIndex(i).getY() / total;
            if (angle < end) return i;
        }
        return -1;
    }

    private void select(int index) {
        if (index < 0 || !highlightPerTapEnabled || !getData().isHighlightEnabled()) {
            highlightValues(null);
            if (selectionListener != null) selectionListener.onNothingSelected();
            return;
        }
        Highlight highlight = new Highlight(index, 0);
        highlightValues(new Highlight[]{highlight});
        if (selectionListener != null)
            selectionListener.onValueSelected(getData().getDataSet().getEntryForIndex(index), highlight);
    }

    private static float total(PieDataSet set) {
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) total += set.getEntryForIndex(i).getY();
        return total;
    }
}
