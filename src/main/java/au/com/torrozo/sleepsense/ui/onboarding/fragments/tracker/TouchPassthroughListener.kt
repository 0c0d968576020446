/*
 * Returns false for every touch, leaving the view's normal scrolling and taps in effect.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.view.MotionEvent
import android.view.View

object TouchPassthroughListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
}
