/*
 * Fills the first tracker setup page with a fixed title, body and tracking image under the tracker
 * gradient theme. Unlike the description pages, it reads no onboarding state, so every user sees
 * the same content.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.os.Bundle

import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.page.DescriptionOnboardingFragment

class TrackerSetupOneFragment(listener: OnboardingNavigationListener) : DescriptionOnboardingFragment(listener) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = BaseOnboardingFragment.GradientTheme.TRACKER

        setContent(
            R.string.onboarding_tracker_setup_1_title,
            R.string.onboarding_tracker_setup_1_desc,
            R.drawable.tracker_setup_tracking
        )
    }
}
