/*
 * Description page with the BASE gradient that shows a title, text and image. About half a second
 * after the view is built, it cross-fades the image over one second, but only if the image's
 * drawable is a TransitionDrawable.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment.GradientTheme
import au.com.torrozo.sleepsense.ui.onboarding.page.DescriptionOnboardingFragment

class BaseSyncOneFragment(listener: OnboardingNavigationListener) : DescriptionOnboardingFragment(listener) {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = GradientTheme.BASE
        setContent(R.string.onboarding_base_sync_1_title, R.string.onboarding_base_sync_1_description, R.drawable.ic_two_bases_bed)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The Handler binds to the thread that runs onViewCreated, so the fade starts there after
        // 500 ms. imageView is only read when the runnable fires.
        Handler().postDelayed({
            (imageView.drawable as? TransitionDrawable)?.apply {
                isCrossFadeEnabled = true
                // With cross-fade enabled, the first layer fades out while the second fades in
                // over 1000 ms, instead of the second simply covering an opaque first layer.
                startTransition(1000)
            }
        }, 500)
    }
}
