/*
 * Callbacks that onboarding pages use to step forward, back or skip, check readiness, and show
 * loading or troubleshooting UI.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments

interface OnboardingNavigationListener {
    fun isReady(): Boolean
    fun onNext()
    fun onBack()
    fun onSkip()
    fun showLoadingOverlay(titleResId: Int)
    fun showTroubleshooting(titleResId: Int, urlResId: Int)
    fun showLoading(onShown: () -> Unit)
    fun hideLoading(onHidden: () -> Unit)
}
