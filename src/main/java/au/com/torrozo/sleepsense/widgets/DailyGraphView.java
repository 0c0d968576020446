/*
 * Draws a sleep graph: a white line over a gradient-filled area, two grid lines, the words Deep,
 * Sleep and Awake at the left, and hour labels along the bottom. setData copies and rescales the
 * samples and marks the layout stale. The next onDraw then calls computeLayout with the canvas
 * size, which rebuilds the paths, point positions and hour ticks in shared fields, and then paints
 * them. computeLayout must run before the drawing code reads those fields, and the needsLayout
 * flag enforces that order.
 */
package au.com.torrozo.sleepsense.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.model.graph.Sample;
import au.com.torrozo.sleepsense.foreground.FontLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DailyGraphView extends ViewGroup {

    private float bottomPadding; 
    private float topPadding;

    private Paint linePaint, gridPaint, axisLabelPaint, areaPaint, labelPaint, dashPaint;
    private LinearGradient gradient;

    private Path linePath, areaPath, gridPath;

    /**
     * Starts true, so the first onDraw always builds the paths. After that only setData sets it
     * again, so a size change on its own does not rebuild them.
     */
    private boolean needsLayout = true;

    /**
     * Pixel geometry written by computeLayout and read by onDraw. baselineY is the y of value 0,
     * leftOffset is the x of the first sample, and plotWidth is the span from there to the right
     * edge.
     */
    private float baselineY, plotWidth, leftOffset, graphWidth, graphHeight, labelInset;

    private PointF[] pointPositions;
    private ArrayList<Sample> samples;

    /**
     * One hour label on the time axis. position holds the label's horizontal centre and the
     * vertical middle of the bottom padding, and text holds the two-digit 12-hour clock hour.
     */
    class Tick {
        PointF position;
        String text;

        Tick(PointF position, String text) {
            this.position = position;
            this.text = text;
        }
    }

    private ArrayList<Tick> tickLabels;

    public DailyGraphView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DailyGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DailyGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Nothing is placed here; the view paints everything itself in onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // A ViewGroup skips onDraw by default, and this turns drawing on.
        setWillNotDraw(false);

        // Load attributes
        final TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.Graph, defStyle, 0);

        // Indices follow R.styleable.Graph, and both paddings default to 0 px when unset.
        bottomPadding = attributes.getDimension(R.styleable.Graph_graphBottomPadding, 0);
        topPadding = attributes.getDimension(R.styleable.Graph_graphTopPadding, 0);

        areaPaint = new Paint();
        areaPaint.setShader(gradient);
        areaPaint.setAlpha(190);
        areaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        areaPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        areaPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        linePaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        gridPaint.setStyle(Paint.Style.STROKE);

        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics()));
        labelPaint.setTypeface(FontLoader.getInstance().getTypeface("AvertaBold"));

        axisLabelPaint = new Paint(labelPaint);
        axisLabelPaint.setColor(Color.WHITE);
        axisLabelPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        axisLabelPaint.setAlpha(255);
        axisLabelPaint.setTypeface(FontLoader.getInstance().getTypeface("AvertaRegular"));
        axisLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            axisLabelPaint.setLetterSpacing(0.1f);
        }

        labelInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        float lineSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        dashPaint = new Paint();
        dashPaint.setColor(Color.WHITE);
        // Dashes are lineSize long with gaps twice that length, for example 5 dp on and 10 dp off.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{lineSize, lineSize * 2}, 0));
        dashPaint.setAlpha(128);
        dashPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        dashPaint.setStyle(Paint.Style.STROKE);

        linePath = new Path();
        areaPath = new Path();
        gridPath = new Path();

        attributes.recycle();

    }

    /**
     * The list is copied, but the Sample objects inside it are shared. setValue therefore rewrites
     * the caller's samples, and passing the same objects twice rescales them twice.
     */
    public void setData(List<Sample> newSamples, float floorLevel, float ceilingLevel) {

        // Copy samples into array list
        samples = new ArrayList<>(newSamples);

        // Scale data to range 0 - 1
        float valueRange = ceilingLevel - floorLevel;
        for (Sample sample : samples) {
            // Worked example: with floor 0 and ceiling 1, a value of 0.25 becomes (1 - 0.25 - 0) /
            // 1 = 0.75.
            sample.setValue((1.0f - sample.getValue() - floorLevel) / valueRange);
        }

        removeAllViews();

        // The new data is turned into paths on the next onDraw.
        needsLayout = true;
    }

    private void computeLayout(int width, int height) {

        baselineY = height - bottomPadding;

        // Reserve space on the left for the axis labels
        float labelPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        float awakeLabelSize = labelPaint.measureText("AWAKE");
        // A left column as wide as "AWAKE" plus a 6 dp gap is kept free for the axis words.
        // Samples therefore span from leftOffset to the right edge.
        plotWidth = width - (awakeLabelSize + labelPadding);
        leftOffset = awakeLabelSize + labelPadding;

        graphWidth = width;
        // A value of 1 lands labelPadding below the top of the view.
        graphHeight = height - bottomPadding - labelPadding;

        linePath.reset();
        areaPath.reset();
        gridPath.reset();

        // Add grid lines

        for (float value : new float[]{0.0f, 0.25f}) {
            gridPath.moveTo(0, baselineY - graphHeight * value);
            gridPath.lineTo(graphWidth, baselineY - graphHeight * value);
        }

        if (samples != null && !samples.isEmpty()) {

            pointPositions = new PointF[samples.size()];

            // Convert all sample x, y values to graph coordinates

            double startTime = samples.get(0).getTimestamp();
            double endTime = samples.get(samples.size() - 1).getTimestamp();

            // Timestamps are in seconds; they are multiplied by 1000 for Calendar below. The
            // factor maps the first sample to leftOffset and the last to the right edge. For
            // example, 8 hours (28800 s) over a 900 px plot gives 0.03125 px per second.
            double xScalingFactor = plotWidth / (endTime - startTime);

            // minY is the highest point on screen. It becomes the top of the area gradient, so the
            // start colour sits at the graph's peak.
            float minY = Float.MAX_VALUE;

            for (int s = 0; s < samples.size(); s++) {
                if (samples.get(s) != null) {
                    pointPositions[s] = new PointF();
                    pointPositions[s].x = (float) ((samples.get(s).getTimestamp() - startTime) * xScalingFactor) + leftOffset;
                    pointPositions[s].y = baselineY - samples.get(s).getValue() * graphHeight;
                    minY = Math.min(pointPositions[s].y, minY);
                }
            }

            // Move graph path to start at 0, y

            linePath.moveTo(0, pointPositions[0].y);
            // The area starts and ends at the bottom of the view, so the filled shape reaches
            // below the baseline into the bottom padding where the hour labels sit.
            areaPath.moveTo(0, getHeight());
            areaPath.lineTo(0, pointPositions[0].y);

            areaPaint.setShader(new LinearGradient(0, minY, 0, baselineY, ContextCompat.getColor(getContext(), R.color.graphAreaGradientStart),
                    ContextCompat.getColor(getContext(), R.color.graphAreaGradientEnd), Shader.TileMode.CLAMP));

            // Generate graph path
            for (PointF position : pointPositions) {
                linePath.lineTo(position.x, position.y);
                areaPath.lineTo(position.x, position.y);
            }

            areaPath.lineTo(graphWidth, getHeight());
            areaPath.close();

            // Time labels
            tickLabels = new ArrayList<>();

            final Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis((long) (startTime * 1000.0));

            final Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis((long) (endTime * 1000.0));

            // Both ends are truncated to the hour. The start is then moved to the next full hour,
            // so the first tick never falls before the first sample.
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);

            startCalendar.add(Calendar.HOUR_OF_DAY, 1);

            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.SECOND, 0);
            endCalendar.set(Calendar.MILLISECOND, 0);

            int endHourOfDay = endCalendar.get(Calendar.HOUR_OF_DAY);

            // Worked example: a start of 22:40 and an end of 06:15 become 23:00 and 06:00. The
            // loop adds 11, 12, 01 and so on up to 05, then stops at hour 6, which is added below.
            // Comparing only the hour of day lets the loop cross midnight.
            while (startCalendar.get(Calendar.HOUR_OF_DAY) != endHourOfDay) {

                int hour12 = startCalendar.get(Calendar.HOUR);
                // Calendar.HOUR is 0 at midnight and at noon, so those hours are shown as 12.
                if (hour12 == 0) {
                    hour12 = 12;
                }
                tickLabels.add(new Tick(new PointF((float) (((startCalendar.getTimeInMillis() / 1000.0f) - startTime) * xScalingFactor) + leftOffset, getHeight() - (bottomPadding / 2.0f)), String.format(Locale.getDefault(), "%02d", hour12)));

                startCalendar.add(Calendar.HOUR_OF_DAY, 1);

            }

            int endHour12 = endCalendar.get(Calendar.HOUR);
            if (endHour12 == 0) {
                endHour12 = 12;
            }
            // The end tick is added here because the loop stops before reaching it.
            tickLabels.add(new Tick(new PointF((float) (((endCalendar.getTimeInMillis() / 1000.0f) - startTime) * xScalingFactor) + leftOffset, getHeight() - (bottomPadding / 2.0f)), String.format(Locale.getDefault(), "%02d", endHour12)));

            needsLayout = false;

        } else {
            // With no samples, only the grid is built and no tick list is created.
            pointPositions = new PointF[]{};
            needsLayout = false;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (needsLayout) {
            // The canvas size is used, so the layout matches the surface being drawn.
            computeLayout(canvas.getWidth(), canvas.getHeight());
        }

        super.onDraw(canvas);

        if (areaPath != null && linePath != null) {

            canvas.drawPath(areaPath, areaPaint);
            canvas.drawPath(linePath, linePaint);

            // Draw y axis labels

            canvas.drawText("Deep", labelInset, baselineY - graphHeight * 0.25f - axisLabelPaint.getFontMetrics().ascent + labelInset * 0.75f, axisLabelPaint);
            canvas.drawText("Sleep", labelInset, baselineY - graphHeight * 0.25f - axisLabelPaint.getFontMetrics().ascent + labelInset * 0.75f + axisLabelPaint.getTextSize() * 1.25f, axisLabelPaint);
            // "Awake" sits just above the baseline. The 0.0f factor leaves y at baselineY.
            canvas.drawText("Awake", labelInset, baselineY - graphHeight * 0.0f + axisLabelPaint.getFontMetrics().descent - labelInset, axisLabelPaint);

            // Draw time labels, clipped to the area under the line
            if (tickLabels != null) {

                // Clipping to the area polygon shows the hour labels only where they fall under
                // the line. The clip is not restored, and nothing else is drawn after it in this
                // pass.
                canvas.clipPath(areaPath);

                for (Tick label : tickLabels) {

                    float labelWidth = labelPaint.measureText(label.text);
                    canvas.drawText(label.text,
                            label.position.x - labelWidth / 2.0f,
                            label.position.y - labelPaint.getFontMetrics().ascent / 2.0f,
                            labelPaint);

                }
            }
        }

    }
}
