/*
 * Picker page that asks for the user's age in whole years, from 3 to 120, with the TRACKER
 * gradient. It opens at the age stored in the user profile and copies the picked value into the
 * shared onboarding state when the user continues.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.os.Bundle
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.foreground.UserProfile
import au.com.torrozo.sleepsense.logging.LogHelper
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment.GradientTheme
import au.com.torrozo.sleepsense.ui.onboarding.page.PickerOnboardingFragment

class AgeTrackerFragment(listener: OnboardingNavigationListener) : PickerOnboardingFragment(listener) {
    private val minAge = 3
    private val maxAge = 120

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = GradientTheme.TRACKER
        val age = UserProfile.getInstance().age
        // A stored profile age is converted with toInt(). With no stored age the picker opens at
        // 36.
        val selectedValue = if (age != null) age.toInt() else 36
        setPicker(R.string.onboarding_age_title, "%d", minAge, maxAge, selectedValue)
    }

    override fun onContinue() {
        // The age is stored before super.onContinue() runs, so the base continue handling already
        // sees it in state.
        state.age = pickerView.selectedValue
        LogHelper.logVerbose("SELECTED AGE " + state.age)
        super.onContinue()
    }
}
