/*
 * Lets callers attach just an end callback to an AnimationSet. The block runs when the animation
 * ends, then the listener removes itself.
 */
package au.com.torrozo.sleepsense.ui.animation

import android.view.animation.Animation
import android.view.animation.AnimationSet

fun AnimationSet.setAnimationEndListener(block: (animation: Animation?) -> Unit) {

    setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            block.invoke(animation)

            // Clearing the listener after the block keeps the callback one-shot.
            animation?.setAnimationListener(null)
        }

        override fun onAnimationStart(animation: Animation?) {}
    })
}
