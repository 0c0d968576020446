/*
 * Onboarding page with the TRACKER gradient that asks how many people sleep in the bed, using a
 * two-option radio control. On continue, the selection is mapped to a count and stored in
 * state.numberOfPeopleInBed before the base continue runs.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.os.Bundle
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment.GradientTheme
import au.com.torrozo.sleepsense.ui.onboarding.views.SSOnboardingRadioControl

class SleeperCountFragment(listener: OnboardingNavigationListener) : BaseOnboardingFragment(listener) {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = GradientTheme.TRACKER
        titleResId = R.string.onboarding_nr_people_title
    }

    public override val layoutResId: Int
        get() = R.layout.fragment_onboarding_number_sleepers

    override fun onContinue() {
        // Only two counts are possible: 1 when the left option is selected, and 2 in every other
        // case.
        state.numberOfPeopleInBed = if (radioControl().isLeftSelected) 1 else 2
        super.onContinue()
    }

    fun radioControl(): SSOnboardingRadioControl {
        // The control is looked up on every call. requireView() and !! both throw if the view or
        // control is missing.
        return requireView().findViewById<SSOnboardingRadioControl>(R.id.radioControl)!!
    }
}
