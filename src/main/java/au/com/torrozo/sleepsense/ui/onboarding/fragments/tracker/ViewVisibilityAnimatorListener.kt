package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Sets visibility around the fade: VISIBLE as a fade-in starts, INVISIBLE once a fade-out ends.
 */
class ViewVisibilityAnimatorListener(private val view: View?, private val visible: Boolean) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        if (visible) view?.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!visible) view?.visibility = View.INVISIBLE
    }
}
