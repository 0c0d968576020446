/*
 * Vertical ruler page that asks for height in centimetres, from 80 to 400, with 162 preselected.
 * The ruler's current value goes into state.heightInCm on continue.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.os.Bundle
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.RulerFragment

class HeightFragment(listener: OnboardingNavigationListener) : RulerFragment(listener) {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        configure(R.string.onboarding_height_title, 80, 400, 162, RulerFragment.Orientation.VERTICAL)
    }

    override fun onContinue() {
        state.heightInCm = this.currentValue
        super.onContinue()
    }
}
