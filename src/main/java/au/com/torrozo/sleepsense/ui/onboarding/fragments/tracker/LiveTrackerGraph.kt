package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

// LiveTrackerGraph draws the given points as a white line across the view
class LiveTrackerGraph
/**
 * Initializes a new instance of the [LiveTrackerGraph] class
 */
@JvmOverloads constructor(context: Context, attsSet: AttributeSet? = null, defStyleAttribute: Int = 0) : View(context, attsSet, defStyleAttribute) {
    // Thirty-one points (0..30 inclusive) at 0.5 draw a flat line across the vertical middle until
    // real data arrives.
    private var pointsList: List<Float> = ArrayList<Float>((0..30).map { 0.5f })
    private val path = Path()
    private var paint = Paint()

    init {
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
        paint.style = Paint.Style.STROKE
    }
    fun setPointsList(points: List<Float>) {
        pointsList = points
        // Before the first layout the width and height are 0, so every point sits at the origin;
        // onSizeChanged rebuilds the path once the real size is known.
        buildPath(this.path, pointsList, this.width.toFloat(), this.height.toFloat())
        invalidate()
    }
    // Values map 1 to the top edge and 0 to the bottom edge. Values outside 0..1 are drawn outside
    // the view. An empty list leaves the path empty.
    fun buildPath(path: Path, data: List<Float>, width: Float, height: Float) {
        path.reset()
        // Points are spaced a little wider than the view and shifted left, so the line starts off-screen
        val left = Math.round(width / data.size * 1f)
        // Example with width 300 and 31 points: left = round(9.68) = 10, span = 300 + 38.7
        // = 338.7, and the step is 10.93. The first x is -10 and the last is about 317.8, so both
        // ends fall outside the view.
        val span = width + 4 * (width) / data.size * 1f
        val step = span / data.size * 1f
        for (i in data.indices) {
            if (i == 0) {
                path.moveTo(i * step - left, (1f - data[i]) * height)
            } else {
                path.lineTo(i * step - left, (1 - data[i]) * height)
            }
        }
    }
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The path is built in pixels for one size, so it has to be rebuilt whenever the view is
        // resized.
        buildPath(path, pointsList, w.toFloat(), h.toFloat())
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }
}
