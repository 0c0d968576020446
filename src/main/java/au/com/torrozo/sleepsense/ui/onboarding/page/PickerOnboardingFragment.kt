/*
 * An onboarding page holding a number picker. setPicker stores the title, format, range and
 * starting value, and onViewCreated passes them to SSNumberPickerView.setup in one call. Unlike
 * the base page, it shows the skip button.
 */
package au.com.torrozo.sleepsense.ui.onboarding.page

import android.os.Bundle
import android.view.View
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.views.SSNumberPickerView

open class PickerOnboardingFragment(listener: OnboardingNavigationListener) : BaseOnboardingFragment(listener) {
    override val layoutResId: Int
        get() = R.layout.fragment_onboarding_base_picker

    val pickerView: SSNumberPickerView get() = requireView().findViewById<SSNumberPickerView>(R.id.pickerView)!!
    /**
     * These default to 0, 0, an empty format and 0 until setPicker runs.
     */
    private var minValue : Int = 0
    private var maxValue: Int = 0
    private var format: String = ""
    private var currentValue: Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pickerView.setup(minValue, maxValue, format, currentValue)
        // This runs after super.onViewCreated, so it overrides the base class's INVISIBLE setting.
        skipButton?.visibility = View.VISIBLE
    }

    /**
     * This must be called before the view is created, because the values are only read in
     * onViewCreated.
     */
    fun setPicker(titleResId: Int, format: String, minValue: Int, maxValue: Int, currentValue: Int) {
        this.titleResId = titleResId
        this.format = format
        this.minValue = minValue
        this.maxValue = maxValue
        this.currentValue = currentValue
    }
}
