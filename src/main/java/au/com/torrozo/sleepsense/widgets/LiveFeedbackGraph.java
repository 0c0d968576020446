/*
 * Plots two live signals as vertical traces, one centred at a quarter of the width and one at
 * three quarters. Each add method appends a value, drops the oldest values beyond maxPoints,
 * rebuilds that trace's path from the current size and asks for a redraw. onSizeChanged rebuilds
 * both paths, because paths built before layout use a size of 0. onDraw only strokes the two
 * stored paths.
 */
package au.com.torrozo.sleepsense.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class LiveFeedbackGraph extends View {

    /**
     * Newest values are last, and each list holds at most maxPoints entries after an add.
     */
    private LinkedList<Integer> primaryValues = new LinkedList<>();
    private LinkedList<Integer> secondaryValues = new LinkedList<>();

    private Paint linePaint;

    private Path primaryPath = new Path();
    private Path secondaryPath = new Path();

    private int maxPoints = 512;

    public LiveFeedbackGraph(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LiveFeedbackGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LiveFeedbackGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        linePaint.setStyle(Paint.Style.STROKE);

    }

    public void addPrimaryValue(int value) {

        primaryValues.add(value);

        while (primaryValues.size() > maxPoints) {
            primaryValues.removeFirst();
        }

        buildPath(primaryPath, primaryValues, 0.25f, 0.2f, getWidth(), getHeight());

        // invalidate must be called on the UI thread, so these add methods must be too.
        invalidate();
    }

    public void addSecondaryValue(int value) {

        secondaryValues.add(value);

        while (secondaryValues.size() > maxPoints) {
            secondaryValues.removeFirst();
        }

        buildPath(secondaryPath, secondaryValues, 0.75f, 0.2f, getWidth(), getHeight());

        invalidate();
    }

    /**
     * The new limit takes effect on the next add, which trims the list and respaces the points.
     */
    public void setMaximumPoints(int maxPoints) {
        this.maxPoints = maxPoints;
    }

    /**
     * Points are spaced height / maxPoints apart and fill upward from the bottom, with the newest
     * point one spacing above the bottom edge. For example, a height of 1024, maxPoints of 512 and
     * 100 values gives a spacing of 2, with the first point at y 824.
     */
    private void buildPath(Path path, List<Integer> values, float x, float amp, float width, float height) {

        path.reset();

        float pointDist = height / maxPoints;

        float startOffset = height - values.size() * pointDist;

        float xOffset = x * width;

        // The floor of 512 keeps quiet signals from being blown up; a larger peak scales the trace
        // down instead.
        float maxRange = 512;

        for (int i = 0; i < values.size(); i++) {
            maxRange = Math.max(maxRange, Math.abs(values.get(i)));
        }

        // Worked example: with a width of 1000 and a peak of 1024, the scale is 200 / 1024 ≈
        // 0.195, so the peak swings 200 px (amp × width) from the trace centre.
        float ampScale = maxRange == 0 ? 0 : (amp * width) / maxRange;

        for (int i = 0; i < values.size(); i++) {
            if (i == 0) {
                path.moveTo(xOffset + values.get(i) * ampScale, startOffset + i * pointDist);
            } else {
                path.lineTo(xOffset + values.get(i) * ampScale, startOffset + i * pointDist);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildPath(primaryPath, primaryValues, 0.25f, 0.2f, w, h);
        buildPath(secondaryPath, secondaryValues, 0.75f, 0.2f, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        canvas.drawPath(primaryPath, linePaint);
        canvas.drawPath(secondaryPath, linePaint);
    }
}
