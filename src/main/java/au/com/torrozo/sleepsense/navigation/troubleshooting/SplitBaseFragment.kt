package au.com.torrozo.sleepsense.navigation.troubleshooting

import android.os.Bundle
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.fragments.basesync.PickBaseFragment

/**
 * The base question for a double bed, whose base may be split in two.
 */
class SplitBaseFragment(listener: OnboardingNavigationListener) : PickBaseFragment(listener) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleResId = R.string.onboarding_pick_base_split_title
    }
}
