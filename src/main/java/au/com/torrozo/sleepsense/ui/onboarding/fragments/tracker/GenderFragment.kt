/*
 * Onboarding page with the TRACKER gradient that asks for the user's gender through a two-option
 * radio control in its own layout. The skip button is shown on this page. On continue, the choice
 * is read from the control and written to state.isMale before the base handling runs.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.os.Bundle
import android.view.View
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment.GradientTheme
import au.com.torrozo.sleepsense.ui.onboarding.views.SSOnboardingRadioControl

class GenderFragment(listener: OnboardingNavigationListener) : BaseOnboardingFragment(listener) {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = GradientTheme.TRACKER
        titleResId = R.string.onboarding_gender_title
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        skipButton?.visibility = View.VISIBLE
    }

    public override val layoutResId: Int
        get() = R.layout.fragment_onboarding_gender

    override fun onContinue() {
        // Left selected stores true. Any state where the left option is not selected stores false.
        state.isMale = radioControl().isLeftSelected
        super.onContinue()
    }

    fun radioControl(): SSOnboardingRadioControl {
        // The control is looked up on every call. requireView() throws unless the view exists, and
        // !! throws if the layout lacks radioControl.
        return requireView().findViewById<SSOnboardingRadioControl>(R.id.radioControl)!!
    }
}
