package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Sets visibility as the fade starts: VISIBLE for a fade-in, INVISIBLE otherwise.
 */
class ViewVisibilityAnimatorListener(private val view: View?, private val visible: Boolean) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        view?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
