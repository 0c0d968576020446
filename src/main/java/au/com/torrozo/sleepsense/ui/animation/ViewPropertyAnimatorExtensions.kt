/*
 * Installs a one-shot end callback on a ViewPropertyAnimator and returns the same animator for
 * chaining.
 */
package au.com.torrozo.sleepsense.ui.animation

import android.animation.Animator
import android.view.ViewPropertyAnimator

fun ViewPropertyAnimator.setAnimatorListener(block: (animation: Animator?) -> Unit): ViewPropertyAnimator {
    setListener(ViewPropertyAnimatorListener(this, block))

    return this
}
