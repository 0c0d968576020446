/*
 * Draws a faint full circle as a track and, over it, a white arc starting at the top whose sweep
 * is the score's share of 360 degrees. setSleepScore stores the clamped score and asks for a
 * redraw.
 */
package au.com.torrozo.sleepsense.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring filled clockwise in proportion to a 0–100 sleep score.
 */
public class SleepScoreView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float score;

    public SleepScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(80, 255, 255, 255));
        scorePaint.set(trackPaint);
        scorePaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setSleepScore(float score) {
        // The score is clamped so the sweep stays within 0 to 360. For example, 120 becomes 100,
        // -5 becomes 0, and 75 stays 75.
        this.score = Math.max(0, Math.min(100, score));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke from being clipped. Using the smaller side
        // keeps the ring round, in the top-left square.
        float inset = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // -90 degrees is the top. A score of 75 sweeps 270 degrees clockwise and ends at the left.
        canvas.drawArc(bounds, -90, 360 * score / 100, false, scorePaint);
    }
}
