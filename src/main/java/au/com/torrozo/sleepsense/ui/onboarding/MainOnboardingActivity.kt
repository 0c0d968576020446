/*
 * Hosts the onboarding screens. On first creation it asks an OnboardingNavigator, built over the
 * fragment manager and a new OnboardingFlow, to show the current step. The back button is filtered
 * by whether the loading fragment is shown and by how deep the back stack is.
 */
package au.com.torrozo.sleepsense.ui.onboarding

import android.os.Bundle
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.activities.BaseActivity
import au.com.torrozo.sleepsense.navigation.OnboardingNavigator
import au.com.torrozo.sleepsense.navigation.flow.OnboardingFlow
import au.com.torrozo.sleepsense.ui.onboarding.fragments.LoadingFragment

class MainOnboardingActivity : BaseActivity() {

    /**
     * Built lazily on first access, which happens in onCreate or later, so the fragment manager
     * already exists.
     */
    val coordinator: OnboardingNavigator by lazy {
        OnboardingNavigator(supportFragmentManager, OnboardingFlow())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_main)

        // After recreation the fragment manager restores its own fragments, so showing the step
        // again would add a duplicate.
        if (savedInstanceState == null) {
            coordinator.showCurrentStep()
        }
    }

    override fun onBackPressed() {
        // Back is ignored while the loading fragment is shown
        if (isLoadingShown())
            return

        if(supportFragmentManager.backStackEntryCount > 1 ) {
            coordinator.onNext()
        } else {
            // Pop the remaining back stack entry
            if(supportFragmentManager.backStackEntryCount == 1)
                supportFragmentManager.popBackStack()

            super.onBackPressed()
        }

    }

    private fun isLoadingShown(): Boolean {
        // Matches only a fragment added with its class's fully qualified name as the tag.
        val fg = supportFragmentManager.findFragmentByTag(LoadingFragment::class.java.name)
        if (fg is LoadingFragment)
            return true
        return false
    }
}
