/*
 * Onboarding overlay that gives the shared base overlay behaviour the not-sure layout resource.
 */
package au.com.torrozo.sleepsense.ui.onboarding.views

import android.content.Context
import au.com.torrozo.sleepsense.R

class OnboardingNotSureOverlay(context: Context) : BaseOnboardingOverlay(context) {
    override val resLayoutId: Int get() { return R.layout.overlay_onboarding_not_sure }
}
