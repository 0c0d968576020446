/*
 * Shows the first tracker description page of onboarding. onCreate chooses single or double bed
 * wording and a two-frame bed image from the saved mattress line before any view exists.
 * onViewCreated later animates whatever drawable the base page placed in imageView.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View

import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.page.DescriptionOnboardingFragment

class TrackerDescriptionOneFragment(listener: OnboardingNavigationListener) : DescriptionOnboardingFragment(listener) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = BaseOnboardingFragment.GradientTheme.TRACKER
        // A missing mattress line falls through to the double variant, so only a known single bed
        // gets the single texts and image.
        val bedInfo = state.mattressLine
        if (bedInfo != null && bedInfo.isSingle) {
            setContent(
                R.string.onboarding_tracker_desc_1_title_single,
                R.string.onboarding_tracker_desc_1_desc_single,
                R.drawable.tracker_desc_bed_single_transition
            )
        } else {
            setContent(
                R.string.onboarding_tracker_desc_1_title_double,
                R.string.onboarding_tracker_desc_1_desc_double,
                R.drawable.tracker_desc_bed_double_transition
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Start the image cross-fade shortly after the view is shown
        Handler().postDelayed({
            // The safe cast leaves any other drawable unchanged. With a transition drawable, the
            // image is fully switched about 1.5 s after the view appears: a 500 ms delay plus a
            // 1000 ms fade.
            val d = (imageView.drawable as? TransitionDrawable)
            d?.setCrossFadeEnabled(true)
            d?.startTransition(1000)
        }, 500)
    }
}
