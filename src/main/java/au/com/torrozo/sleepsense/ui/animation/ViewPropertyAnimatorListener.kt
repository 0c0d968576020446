/*
 * Runs a block when the animation ends, then clears the listener from the ViewPropertyAnimator.
 * This stops later animations on that animator from rerunning it. The start, repeat and cancel
 * callbacks are empty.
 */
package au.com.torrozo.sleepsense.ui.animation

import android.animation.Animator
import android.view.ViewPropertyAnimator

class ViewPropertyAnimatorListener(
        private val propertyAnimator: ViewPropertyAnimator,
        private val block: (animation: Animator?) -> Unit
) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        block.invoke(animation)

        propertyAnimator.setListener(null)
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}
}
