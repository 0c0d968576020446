/*
 * setData replaces the scores, labels, x values and scale, then redraws. Each index i is one equal
 * slot across the width. onDraw scales each non-null score between min and max into a bar above a
 * label band two text sizes tall, and draws labels[i] where that label exists. A lifted touch is
 * mapped to a slot, and that slot's x value goes to the listener only when the slot has a score.
 * Taps read xValues by the same index as scores, so xValues must be at least as long as scores.
 */
package au.com.torrozo.sleepsense.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bars of a week's sleep scores with a label under each; a day without a score has no bar.
 * Tapping a bar reports that day's x value.
 */
public class WeeklyGraphView extends View {

    public interface OnBarClickListener {
        void onBarClick(Object xValue);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Float[] scores = new Float[0];
    private String[] labels = new String[0];
    private Object[] xValues = new Object[0];
    private float min, max;
    private OnBarClickListener barClickListener;

    public WeeklyGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.WHITE);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * Scores are drawn from min (no height) to max (full height).
     */
    public void setData(Float[] scores, String[] labels, Object[] xValues, float min, float max) {
        this.scores = scores;
        this.labels = labels;
        this.xValues = xValues;
        this.min = min;
        this.max = max;
        invalidate();
    }

    /**
     * This overload takes an OnBarClickListener, so it sets the bar listener and does not replace
     * the view's own click listener.
     */
    public void setOnClickListener(OnBarClickListener listener) {
        this.barClickListener = listener;
    }

    private float slotWidth() {
        // The max with 1 avoids dividing by zero before any data is set; empty data gives one slot
        // spanning the full width.
        return getWidth() / (float) Math.max(1, scores.length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = slotWidth();
        float labelHeight = labelPaint.getTextSize() * 2;
        float plotHeight = getHeight() - labelHeight;
        for (int i = 0; i < scores.length; i++) {
            float centre = slot * (i + 0.5f);
            if (scores[i] != null) {
                // level is the score's share of the range, clamped to 0..1. With min 0 and max
                // 100, a score of 80 gives 0.8, so the bar's top sits at 20% of the plot height.
                float level = Math.max(0, Math.min(1, (scores[i] - min) / (max - min)));
                // The bar spans a quarter slot on each side of the centre, so it is half a slot
                // wide.
                canvas.drawRect(centre - slot / 4, plotHeight * (1 - level), centre + slot / 4, plotHeight, barPaint);
            }
            if (i < labels.length) {
                // The label's baseline sits half a text size above the bottom edge.
                canvas.drawText(labels[i], centre, getHeight() - labelPaint.getTextSize() / 2, labelPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // With a width of 700 and 7 scores, each slot is 100 wide, so x = 350 maps to bar 3.
            // The bounds check also rejects a touch outside the width.
            int bar = (int) (event.getX() / slotWidth());
            if (bar >= 0 && bar < scores.length && scores[bar] != null && barClickListener != null) {
                barClickListener.onBarClick(xValues[bar]);
            }
        }
        // Returning true keeps the view receiving the gesture up to its ACTION_UP.
        return true;
    }
}
