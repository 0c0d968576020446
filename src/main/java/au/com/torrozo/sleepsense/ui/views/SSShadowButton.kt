/*
 * Draws a button over a rounded shadow that deepens while pressed. It passes itself to
 * ShadowView.ShadowHelper, which changes the overridden properties below; setLayerType and
 * invalidate come from the inherited view.
 */
package au.com.torrozo.sleepsense.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import au.com.torrozo.sleepsense.widgets.SSButton

class SSShadowButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?  = null,
        defStyleAttr: Int = 0
) : SSButton(context, attrs, defStyleAttr), ShadowView {

    override var isTouching: Boolean = false
    override var mCornerRadius: Float = 0f
    override var mForegroundShadowPaint: Paint = Paint()
    override var mBackgroundShadowPaint: Paint = Paint()
    override var mBackgroundRect = RectF()
    override var mShadowMargins = RectF()

    /**
     * Runs after the property initializers, so the paints and rects exist when the helper
     * configures them.
     */
    init {
        initShadow()
    }

    fun drawShadow(canvas: Canvas?) = ShadowView.ShadowHelper.drawShadow(this, canvas)

    fun initShadow() = ShadowView.ShadowHelper.initShadow(this)

    fun handleShadowTouch(event: MotionEvent?) = ShadowView.ShadowHelper.handleShadowTouch(this, event)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val superResult = super.onTouchEvent(event)
        val shadowResult = handleShadowTouch(event)
        // super runs first so normal button handling still happens; the result is true if either
        // side consumed the event.
        return shadowResult || superResult
    }

    override fun onDraw(canvas: Canvas) {
        // The shadow is drawn first, so the button content paints over it.
        drawShadow(canvas)
        super.onDraw(canvas)
    }
}
