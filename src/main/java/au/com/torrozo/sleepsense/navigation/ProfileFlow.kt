/*
 * Shows one onboarding step as a profile editor and reports back through ProfileFlowCallback.
 * showCurrentStep builds the step's fragment and gives it label resources for its two buttons.
 * Each navigation handler calls onProfileDone once, and only onSkip first copies the fragment's
 * OnboardingState into the UserProfile singleton.
 */
package au.com.torrozo.sleepsense.navigation

import android.os.Bundle
import android.support.v4.app.FragmentManager
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.foreground.UserProfile
import au.com.torrozo.sleepsense.navigation.flow.OnboardingStep
import au.com.torrozo.sleepsense.navigation.flow.Flow
import au.com.torrozo.sleepsense.navigation.flow.SingleStepFlow
import au.com.torrozo.sleepsense.ui.onboarding.OnboardingState
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.utils.replaceFragment

class ProfileFlow(fragmentManager: FragmentManager, flow: Flow, private val delegate: ProfileFlowCallback)
    : OnboardingNavigator(fragmentManager, flow) {

    interface ProfileFlowCallback {
        fun onProfileDone()
    }

    companion object {
        /**
         * Wrapping the one step in a SingleStepFlow limits the navigator to that screen.
         */
        fun createProfileFlow(fragmentManager: FragmentManager, step: OnboardingStep, delegate: ProfileFlowCallback) =
                ProfileFlow(fragmentManager, SingleStepFlow(mutableListOf(step)), delegate)
    }

    override fun showCurrentStep() {
        val fragment = createStepFragment(currentStep)
        // Assigning a fresh Bundle replaces any arguments the fragment already had, and both
        // values are string resource ids rather than text.
        fragment.arguments = Bundle().apply {
            putInt("skipButton", R.string.button_cancel)
            putInt("continueButton", R.string.button_done)
        }
        fragmentManager.replaceFragment(fragment)
    }

    override fun onSkip() {
        // Done (continue) writes the entered values into UserProfile before notifying the
        // delegate, while Back (onNext) and Cancel (onBack) notify without saving.
        if (currentFragment is BaseOnboardingFragment) {
            saveProfile((currentFragment as BaseOnboardingFragment).state)
        }
        delegate.onProfileDone()
    }

    override fun onNext() {
        delegate.onProfileDone()
    }

    override fun onBack() {
        delegate.onProfileDone()
    }

    private fun saveProfile(state: OnboardingState?) {
        if (state != null) {
            with(UserProfile.getInstance()) {
                // A field keeps its stored value when the state's value is null, so only the
                // answers the user gave overwrite it; an age of 35, for example, is stored as the
                // string "35".
                this.sleepTarget = state.sleepTarget?.toFloat() ?: this.sleepTarget
                this.weightInKg = state.weightInKg ?: this.weightInKg
                this.heightInCm = state.heightInCm ?: this.heightInCm
                this.age = state.age?.toString() ?: this.age
                // A null isMale leaves the stored gender unchanged.
                if (state.isMale != null) {
                    this.gender = if (state.isMale!!) "male" else "female"
                }
                this.numberOfPeopleInBed = state.numberOfPeopleInBed ?: this.numberOfPeopleInBed
            }
        }
    }
}
