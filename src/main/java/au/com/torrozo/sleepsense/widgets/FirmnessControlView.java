/*
 * Draws a round firmness dial and lets the user drag a target value between 0 and 1. An arc band
 * shows the reported level (actualValue). A thumb drawable and a dot at an angle show the target
 * (value), and the dot changes colour when the two are close. onTouchEvent turns rotation around
 * the centre into changes of value. On release it rounds the value, re-colours the dot and
 * notifies the listener. onSizeChanged must run before onDraw, because it creates the bounds and
 * the gradient shader.
 */
package au.com.torrozo.sleepsense.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.model.ValueRounder;
import au.com.torrozo.sleepsense.utils.DensityExtensionsKt;
import au.com.torrozo.sleepsense.utils.DisplayUtils;

public class FirmnessControlView extends View{

    public interface TargetValueListener {
        void onTargetValueSet(float newValue);
    }

    private TargetValueListener targetListener;

    /**
     * Angles are in degrees clockwise from 12 o'clock. The arc runs from -139 to +135, leaving an
     * 86° gap at the bottom. onDraw subtracts 90 to convert these to canvas angles measured from 3
     * o'clock.
     */
    private static float startAngle = -139;
    private static float sweepAngle = 274;

    private RectF innerBounds;
    private RectF outerBounds;


    private int activeColor = Color.DKGRAY;
    private int inactiveColor = Color.DKGRAY;

    private float dotRadius;

    private Paint dotPaint  = new Paint();
    private Paint progressPaint  = new Paint();
    private Paint trackPaint  = new Paint();
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint overlayPaint = new Paint();
    private Drawable thumbDrawable;

    /**
     * actualValue is the reported level, drawn as the progress arc. value is the user's target,
     * where the thumb sits. Both are fractions of the full sweep.
     */
    private float actualValue;
    private float value = 0;

    private int padding = 0;

    private SweepGradient sweepGradient;
    private int[] gradientColors;

    private float ringInset;
    private float strokeWidth;

    public FirmnessControlView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FirmnessControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FirmnessControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        final TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.FirmnessControlView, defStyle, 0);

        // This padding only scales the thumb and dot radii in onDraw.
        padding = (int) DensityExtensionsKt.dpToPx(getContext(), 30);

        thumbDrawable = attributes.getDrawable(R.styleable.FirmnessControlView_firmnessThumb);

        activeColor = attributes.getColor(R.styleable.FirmnessControlView_firmnessActiveColor, Color.DKGRAY);
        inactiveColor = attributes.getColor(R.styleable.FirmnessControlView_firmnessInactiveColor, Color.DKGRAY);
        dotRadius = attributes.getDimension(R.styleable.FirmnessControlView_firmnessDotRadius, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));

        progressPaint.setAntiAlias( true );
        trackPaint.setColor(ContextCompat.getColor(getContext(), R.color.firmnessControllerBackgroundColor));
        trackPaint.setAntiAlias( true );

        ringPaint.setColor(ContextCompat.getColor(getContext(), R.color.firmnessControllerForegroundColor));
        ringPaint.setAntiAlias( true );

        ringPaint.setShadowLayer(16.0f, 0.0f, 5.0f, ContextCompat.getColor(getContext(), R.color.firmnessControllerForegroundShadowColor));
        trackPaint.setShadowLayer(16.0f, 0.0f, 0.0f, ContextCompat.getColor(getContext(), R.color.firmnessControllerForegroundShadowColor));

        // A software layer is used so the shadow layers render. The second call replaces the layer
        // paint set by the first.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, ringPaint);

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, trackPaint);

        ringInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());

        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());

        gradientColors = new int[] {ContextCompat.getColor(context, R.color.dashboardFirmnessGradientStart), ContextCompat.getColor(context, R.color.dashboardFirmnessGradientEnd)};
        // Placeholder centred at the origin; onSizeChanged replaces it once the size is known.
        sweepGradient = new SweepGradient(0, 0, gradientColors, null);

        dotPaint.setColor(inactiveColor);

        attributes.recycle();
    }

    private boolean firstValue = true;

    private int margin = 150;

    /**
     * The first call also seeds the target, so the thumb starts at the reported level. The dot
     * uses the active colour only when the actual value lies strictly within 0.025 of the target.
     * For example, with a target of 0.5, 0.52 is active and 0.53 is inactive.
     */
    public void setActualValue(float value) {

        this.actualValue = value;

        if (firstValue) {
            this.value = actualValue;
            firstValue = false;
        }

        if (actualValue > this.value - 0.025f && actualValue < this.value + 0.025f) {
            dotPaint.setColor(activeColor);
        } else {
            dotPaint.setColor(inactiveColor);
        }

        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void setDotRadius(int dotRadius) {
        this.dotRadius = dotRadius;
        postInvalidate();
    }

    public void setOnTargetValueSetListener(TargetValueListener listener) {
        this.targetListener = listener;
    }

    private float dragAngle;

    private int centerX,  centerY;
    private boolean dragging;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Returning true for the down event makes the view receive the following move and
                // up events. The centre is cached for the whole drag.
                dragging = true;
                centerX = getWidth() / 2;
                centerY = getHeight() / 2;
                // atan2(dx, -dy) measures clockwise from 12 o'clock because screen y grows
                // downward. A touch straight to the right of the centre gives π/2.
                dragAngle = (float) Math.atan2(event.getX() - centerX, -(event.getY() - centerY));
                handled = true;

                break;

            case MotionEvent.ACTION_MOVE:

                if (dragging) {

                    float phi = (float) Math.atan2(event.getX() - centerX, -(event.getY() - centerY));

                    float deltaAngle = phi - dragAngle;

                    // The step is wrapped into [-π, π]. Crossing the bottom, where atan2 jumps
                    // between π and -π, then counts as a small step rather than almost a full
                    // turn.
                    if (deltaAngle < -Math.PI) {
                        deltaAngle += Math.PI * 2.0;
                    } else if (deltaAngle > Math.PI) {
                        deltaAngle -= Math.PI * 2.0;
                    }

                    // Half a turn moves the value by 0.8, so a 45° drag (π/4) gives 0.2.
                    float delta = 0.8f * (deltaAngle / (float) Math.PI);

                    // Only update if the new value is significantly different
                    if (Math.abs(delta) > (0.01f)) {

                        float newValue = delta + value;

                        if (newValue < 0) {
                            newValue = 0.0f;
                        }

                        if (newValue > 1) {
                            newValue = 1.0f;
                        }

                        value = newValue;

                        postInvalidate();
                        dragAngle = phi;

                    }

                    postInvalidate();

                    handled = true;

                }

                break;

            // A parent taking over the drag ends it as a release would.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                dragging = false;

                // The target is snapped by ValueRounder.round before it is reported.
                value = ValueRounder.round(value);

                // Clearing firstValue keeps the next setActualValue call from overwriting the
                // user's target. The call that follows only re-evaluates the dot colour against
                // the rounded target.
                firstValue = false;
                // The dot follows the new target.
                setActualValue(actualValue);

                // The listener receives the rounded target on every release or cancel, even a
                // plain tap that did not move the value.
                if (targetListener != null) {

                    targetListener.onTargetValueSet(value);

                }

                postInvalidate();

                handled = false;

                break;

        }

        return handled;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // A margin of 30 dp on every side replaces the initial 150.
        margin = (int) DensityExtensionsKt.dpToPx(getContext(), 30);

        outerBounds = new RectF(
                margin,
                margin,
                w - margin,
                h - margin);

        ringInset = DisplayUtils.dpToPx(14);

        innerBounds = new RectF(
                margin + ringInset,
                margin + ringInset, w - (ringInset) - margin,
                h - (ringInset) - margin);

        // The gradient is centred on the view. Rotating it 130° moves its seam from 3 o'clock to
        // just before the arc's start at canvas angle 131 (-139 - 90 + 360), so the colours run
        // from start to end along the arc.
        sweepGradient = new SweepGradient(w / 2,
                h / 2, gradientColors, null);

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.preRotate(130, w / 2, h / 2);
        sweepGradient.setLocalMatrix(rotateMatrix);

        progressPaint.setShader(sweepGradient);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Both arcs are drawn as wedges (useCenter). The ring circle drawn afterwards covers their
        // inner part and leaves a band ringInset wide. The progress sweep is sweepAngle ×
        // actualValue, so 0.5 gives 137°.
        canvas.drawArc(outerBounds, startAngle - 90, sweepAngle, true, trackPaint);
        canvas.drawArc(outerBounds, startAngle - 90, sweepAngle * actualValue, true, progressPaint);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, (canvas.getWidth() / 2) - ringInset - margin, ringPaint);

        if (thumbDrawable != null) {

            // The origin moves to the centre so the thumb and dot offsets are relative to it. The
            // translation is not undone, and nothing else is drawn afterwards.
            canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);

            int vWidth = canvas.getWidth() - padding * 2;
            int vHeight = canvas.getHeight() - padding * 2;

            int w = thumbDrawable.getIntrinsicWidth();
            int h = thumbDrawable.getIntrinsicHeight();

            // The angle is in radians clockwise from 12 o'clock; the -π/2 below converts it to a
            // canvas angle. A value of 0.5 gives -139 + 137 = -2°, just left of the top.
            float thumbAngle = startAngle * (float) Math.PI / 180 + (sweepAngle * value * (float) Math.PI / 180);

            // The thumb sits at 60% of the padded half-width. The dot sits further out, at 79%.
            float radius = (vWidth / 2) * 0.6f;

            thumbOffset.x = (float) (radius * Math.cos(thumbAngle + (float) (-Math.PI / 2)));
            thumbOffset.y = (float) (radius * Math.sin(thumbAngle + (float) (-Math.PI / 2)));

            // Bounds are the drawable's intrinsic size, centred on the offset.
            thumbDrawable.setBounds((int) (-w / 2 + thumbOffset.x),
                    (int) (-h / 2 + thumbOffset.y),
                    (int) ((w) / 2 + thumbOffset.x),
                    (int) ((h) / 2 + thumbOffset.y));

            thumbDrawable.draw(canvas);

            radius += (vWidth / 2) * 0.19f;

            dotOffset.x = (float) (radius * Math.cos(thumbAngle + (float) (-Math.PI / 2)));
            dotOffset.y = (float) (radius * Math.sin(thumbAngle + (float) (-Math.PI / 2)));

            canvas.drawCircle(dotOffset.x, dotOffset.y, dotRadius, dotPaint);
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The view is made a square of the smaller side, so outerBounds is square and the arcs are
        // circular.
        if (width < height) {
            setMeasuredDimension(width, width);
        } else {
            setMeasuredDimension(height, height);
        }

    }

    private PointF thumbOffset = new PointF();
    private PointF dotOffset = new PointF();
    private PointF startPoint = new PointF(0, -0.6f);
    private PointF endPoint = new PointF(0, -0.785f);

}
