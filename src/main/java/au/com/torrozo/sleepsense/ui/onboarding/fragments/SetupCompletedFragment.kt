/*
 * Shows the finished-setup screen of onboarding. Once the view exists, the main image zooms in and
 * then out. Each of the tracker, mattress pump and adjustable base rows is shown with the same
 * zoom if that item is selected in the onboarding state, and removed from the layout if it is not.
 * The zoom chains two animations through two small listeners: the first starts the second when it
 * ends, and the second makes the image visible.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment.GradientTheme
import kotterknife.bindView

class SetupCompletedFragment(listener: OnboardingNavigationListener) :
    BaseOnboardingFragment(listener) {

    /**
     * Each bound field looks its view up in the fragment's view, so it can be read only after
     * onViewCreated has run.
     */
    val imageView: ImageView by bindView(R.id.imageView)
    val imageViewTracker: ImageView by bindView(R.id.activity_setup_completed_sleep_tracker_image)
    val imageViewPump: ImageView by bindView(R.id.activity_setup_completed_mattress_pump_image)
    val imageViewBase: ImageView by bindView(R.id.activity_setup_completed_adjustable_base_image)
    val layoutTracker: LinearLayout by bindView(R.id.layout_sleep_tracker)
    val layoutMattress: LinearLayout by bindView(R.id.layout_mattress_pump)
    val layoutAdjustableBase: LinearLayout by bindView(R.id.layout_adjustable_base)

    override val layoutResId: Int get() = R.layout.fragment_onboarding_setup_completed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = GradientTheme.BASE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startZoomAnimation(imageView)
        // Runs after the main zoom has started, so the zooms of the selected rows play alongside
        // it rather than after it.
        updateVisibility()
    }


    // Zooms the image in, then out, and leaves it visible once both have run
    private fun startZoomAnimation(view: ImageView) {
        // Fresh animations are loaded on each call because the listeners hold the target view, so
        // sharing one pair across the four images would send the end events to the wrong view.
        val mLoadAnimationIn = AnimationUtils.loadAnimation(context, R.anim.zoomin)
        val mLoadAnimationOut = AnimationUtils.loadAnimation(context, R.anim.zoomout)

        mLoadAnimationIn.setAnimationListener(ZoomInLoopListener(view, mLoadAnimationOut))
        mLoadAnimationOut.setAnimationListener(RevealOnEndListener(view))
        view.startAnimation(mLoadAnimationIn)
    }

    private class ZoomInLoopListener(private val view: ImageView, private val zoomOut: Animation) :
        Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
        }

        override fun onAnimationEnd(animation: Animation) {
            view.startAnimation(zoomOut)
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }

    private class RevealOnEndListener(val view: ImageView) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
        }

        override fun onAnimationEnd(animation: Animation) {
            view.visibility = View.VISIBLE
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }

    /**
     * Each selection is checked on its own, and a null selection uses GONE so its row takes no
     * space. For example, with only a pump chosen, the tracker and base rows collapse, and only
     * the pump row shows and zooms.
     */
    private fun updateVisibility() {
        if (state.selectedTracker != null) {
            layoutTracker.visibility = View.VISIBLE
            startZoomAnimation(imageViewTracker)
        } else {
            layoutTracker.visibility = View.GONE
        }

        if (state.selectedPump != null) {
            layoutMattress.visibility = View.VISIBLE
            startZoomAnimation(imageViewPump)
        } else {
            layoutMattress.visibility = View.GONE
        }

        if (state.selectedBase != null) {
            layoutAdjustableBase.visibility = View.VISIBLE
            startZoomAnimation(imageViewBase)
        } else {
            layoutAdjustableBase.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
