/*
 * Shows the second tracker description page with the tracker theme. The saved mattress line
 * switches only the title and body strings; both branches use the same lying-down person image.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.os.Bundle

import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.page.DescriptionOnboardingFragment

class TrackerDescriptionTwoFragment(listener: OnboardingNavigationListener) : DescriptionOnboardingFragment(listener) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = BaseOnboardingFragment.GradientTheme.TRACKER

        // A null mattress line is treated as a double bed, as on the first description page.
        val bedInfo = state.mattressLine
        if (bedInfo != null && bedInfo.isSingle) {
            setContent(
                R.string.onboarding_tracker_desc_2_title_single,
                R.string.onboarding_tracker_desc_2_desc_single,
                R.drawable.img_onboarding_lay_down_person
            )
        } else {
            setContent(
                R.string.onboarding_tracker_desc_2_title_double,
                R.string.onboarding_tracker_desc_2_desc_double,
                R.drawable.img_onboarding_lay_down_person
            )
        }
    }
}
