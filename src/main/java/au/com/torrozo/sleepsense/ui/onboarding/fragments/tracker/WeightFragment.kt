/*
 * Onboarding ruler page that asks for the user's weight and saves the chosen value into shared
 * onboarding state when the user continues.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.os.Bundle

import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.RulerFragment

class WeightFragment(listener: OnboardingNavigationListener) : RulerFragment(listener) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        configure(R.string.onboarding_weight_title, 20, 250, 86, RulerFragment.Orientation.HORIZONTAL)
    }

    override fun onContinue() {
        // Stored before the base continue runs, so whatever happens next already sees the weight.
        state.weightInKg = currentValue

        super.onContinue()
    }
}
