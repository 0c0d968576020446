/*
 * Second tracker setup page. onCreate sets the tracker theme and fixed bubble content, and
 * onViewCreated relabels the continue button after the base page has built its view. The relabel
 * has to wait for onViewCreated because the button belongs to the fragment's view, which does not
 * exist during onCreate.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.os.Bundle
import android.view.View

import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.page.DescriptionOnboardingFragment

class TrackerSetupTwoFragment(listener: OnboardingNavigationListener) : DescriptionOnboardingFragment(listener) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = BaseOnboardingFragment.GradientTheme.TRACKER

        setContent(
            R.string.onboarding_tracker_setup_2_title,
            R.string.onboarding_tracker_setup_2_desc,
            R.drawable.tracker_setup_bubbles
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super.onViewCreated so the base page is set up first. The !! throws if
        // continueButton is still null.
        continueButton!!.text = getString(R.string.onboarding_lets_get_to_know_button_text)
    }
}
