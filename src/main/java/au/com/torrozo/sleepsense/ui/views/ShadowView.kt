/*
 * Holds the state and drawing logic for a rounded card shadow behind a view, as an interface plus
 * a helper, so any view that exposes these members can reuse it. initShadow configures the paints
 * once, handleShadowTouch flips isTouching and swaps the shadow layers, and drawShadow paints the
 * rectangle on each draw. The view must call drawShadow before its own drawing and forward its
 * touch events to get the pressed look.
 */
package au.com.torrozo.sleepsense.ui.views

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import au.com.torrozo.sleepsense.utils.DisplayUtils

interface ShadowView {

    var isTouching: Boolean
    var mCornerRadius: Float
    val mForegroundShadowPaint: Paint
    val mBackgroundShadowPaint: Paint
    val mBackgroundRect: RectF
    val mShadowMargins: RectF

    fun setLayerType(layerType: Int, paint: Paint?)

    fun invalidate()

    object ShadowHelper {
        fun initShadow(view: ShadowView) {
            view.isTouching = false
            // The software layer lets the shadow layers on these paints render when the rectangles
            // are drawn.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, view.mForegroundShadowPaint)
            view.mForegroundShadowPaint.color = Color.parseColor("#FAFAFA")
            view.mForegroundShadowPaint.style = Paint.Style.FILL
            view.mForegroundShadowPaint.isAntiAlias = true
            view.mBackgroundShadowPaint.color = Color.parseColor("#FAFAFA")
            view.mBackgroundShadowPaint.style = Paint.Style.FILL
            view.mBackgroundShadowPaint.isAntiAlias = true
            // isTouching was just reset, so this applies the resting shadow.
            applyShadowLayers(view)
            view.mCornerRadius = DisplayUtils.dpToPx(5)
            // These inset the rectangle from the view's edges and are largest at the bottom, where
            // the downward shadow falls; at density 2 they are 14, 4, 14 and 30 px.
            view.mShadowMargins.set(DisplayUtils.dpToPx(7), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(7), DisplayUtils.dpToPx(15))
        }

        private fun applyShadowLayers(view: ShadowView) {
            // Pressed uses a 16 px blur with the back paint offset 16 px down; resting uses 4 and
            // 4.
            if (view.isTouching) {
                view.mForegroundShadowPaint.setShadowLayer(16f, 0f, 0f,
                        Color.argb(31, 0, 0, 0)
                )
                view.mBackgroundShadowPaint.setShadowLayer(16f, 0f, 16f,
                        Color.argb(51, 0, 0, 0)
                )
            } else {
                view.mForegroundShadowPaint.setShadowLayer(4f, 0f, 0f,
                        Color.argb(30, 0, 0, 0)
                )
                view.mBackgroundShadowPaint.setShadowLayer(4f, 0f, 4f,
                        Color.argb(25, 0, 0, 0)
                )
            }
        }

        fun handleShadowTouch(view: ShadowView, event: MotionEvent?) = when(event?.action) {
            android.view.MotionEvent.ACTION_DOWN -> {
                view.isTouching = true
                applyShadowLayers(view)
                // Only the paints changed, so invalidate is needed for the new shadow to be drawn.
                view.invalidate()
                true
            }
            android.view.MotionEvent.ACTION_UP,
            android.view.MotionEvent.ACTION_CANCEL -> {
                view.isTouching = false
                applyShadowLayers(view)
                view.invalidate()
                true
            }
            else -> false
        }

        fun drawShadow(view: ShadowView, canvas: Canvas?) {

            canvas?.let {
                // The rect is recomputed on each draw from the canvas size; a 200×100 canvas with
                // margins of 14, 4, 14 and 30 px gives the rect (14, 4, 186, 70).
                view.mBackgroundRect.set(
                        view.mShadowMargins.left,
                        view.mShadowMargins.top,
                        canvas.width - view.mShadowMargins.right,
                        canvas.height - view.mShadowMargins.bottom)
                it.drawRoundRect(view.mBackgroundRect, view.mCornerRadius, view.mCornerRadius, view.mForegroundShadowPaint)
                it.drawRoundRect(view.mBackgroundRect, view.mCornerRadius, view.mCornerRadius, view.mBackgroundShadowPaint)
            }
        }
    }
}
