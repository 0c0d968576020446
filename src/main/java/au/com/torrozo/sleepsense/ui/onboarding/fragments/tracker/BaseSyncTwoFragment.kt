/*
 * Second description page in the BASE sync sequence. It shows its own title, text and image and
 * gives the continue button a page-specific label. Half a second after the view is built, it
 * cross-fades the image over one second if the drawable is a TransitionDrawable.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment.GradientTheme
import au.com.torrozo.sleepsense.ui.onboarding.page.DescriptionOnboardingFragment

class BaseSyncTwoFragment(listener: OnboardingNavigationListener) : DescriptionOnboardingFragment(listener) {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = GradientTheme.BASE
        setContent(R.string.onboarding_base_sync_2_title, R.string.onboarding_base_sync_2_description, R.drawable.ic_lay_down_person)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The label is set after super.onViewCreated so that the button exists. The safe call
        // leaves the label unchanged when there is no continue button.
        continueButton?.setText(R.string.onboarding_base_sync_2_continue)
        Handler().postDelayed({
            (imageView.drawable as? TransitionDrawable)?.apply {
                isCrossFadeEnabled = true
                // Cross-fade fades the first layer out as the second fades in, over 1000 ms.
                startTransition(1000)
            }
        }, 500)
    }
}
