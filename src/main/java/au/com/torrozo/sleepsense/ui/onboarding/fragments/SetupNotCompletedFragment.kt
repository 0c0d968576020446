/*
 * Shows the onboarding screen for a setup that did not finish. It inflates its own layout under
 * the tracker gradient theme, plays an error animation on its image and lets the right button
 * continue the flow through the base class's onContinue.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment.GradientTheme
import kotterknife.bindView
import au.com.torrozo.sleepsense.widgets.SSButton

class SetupNotCompletedFragment(listener: OnboardingNavigationListener) :
    BaseOnboardingFragment(listener) {

    val imageView: ImageView by bindView(R.id.imageView)
    val rightButton: SSButton by bindView(R.id.rightButton)

    override val layoutResId: Int get() = R.layout.fragment_onboarding_setup_not_completed

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        rightButton.setOnClickListener {
            onContinue()
        }

        // setAnimation does not start the animation at once; with no start time set, it begins on
        // the first frame in which the view is drawn.
        imageView.setAnimation(
            AnimationUtils.loadAnimation(context, R.anim.setup_error_anim)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        theme = GradientTheme.TRACKER
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_onboarding_setup_not_completed, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
