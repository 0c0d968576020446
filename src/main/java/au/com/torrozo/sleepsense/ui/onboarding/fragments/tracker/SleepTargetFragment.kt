/*
 * Picker page for the nightly sleep target in whole hours, from 2 to 16, starting at the profile's
 * stored target. It shows a description under the picker and hides the skip button, so the page
 * can only be left by continuing. The chosen value is written to state.sleepTarget.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.os.Bundle
import android.view.View
import android.widget.TextView
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.foreground.UserProfile
import au.com.torrozo.sleepsense.logging.LogHelper
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment.GradientTheme
import au.com.torrozo.sleepsense.ui.onboarding.page.PickerOnboardingFragment

class SleepTargetFragment(listener: OnboardingNavigationListener) : PickerOnboardingFragment(listener) {
    /**
     * The view is looked up on every access. requireView() throws unless the view exists, and !!
     * throws if the layout has no descTextView.
     */
    val descTextView
        get() = requireView().findViewById<TextView>(R.id.descTextView)!!

    private val minHours = 2
    private val maxHours = 16

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = GradientTheme.TRACKER
        // The stored target is converted with toInt(). The "%d hours" format controls how each
        // value is displayed.
        setPicker(R.string.onboarding_sleep_target_title, "%d hours", minHours, maxHours, UserProfile.getInstance().sleepTarget.toInt())
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(descTextView) {
            // Only the top padding changes, to 30 pixels (not dp). The other sides keep their
            // current padding.
            setPadding(paddingLeft, 30, paddingRight, paddingBottom)
            visibility = View.VISIBLE
            text = getString(R.string.sleep_target_desc)
        }

        // Hidden here, so this page offers no skip, unlike the gender page.
        skipButton?.visibility = View.GONE
    }

    override fun onContinue() {
        state.sleepTarget = pickerView.selectedValue
        LogHelper.logVerbose("SELECTED SLEEP TARGET " + state.sleepTarget)
        super.onContinue()
    }
}
