package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * Navigation and value events raised by onboarding pages to their host.
 */
interface OnboardingNavigationListener {
    fun isReady(): Boolean
    fun onNext()
    fun onBack()
    fun onSkip()
    fun onOptionPicked(optionId: Int)
    fun onRangeChanged(oldValue: Int, newValue: Int)
    fun showLoading(onShown: () -> Unit)
    fun hideLoading(onHidden: () -> Unit)
}
