/*
 * Returns true for every touch, so the view it is set on ignores input.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.view.MotionEvent
import android.view.View

object TouchBlockingListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
}
