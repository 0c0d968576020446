/*
 * Debug menu that offers five onboarding entry points. Picking one stores the chosen
 * OnboardingStep in the shared state's debugScreen, then moves on through onContinue. "Go to
 * dashboard" and any unexpected index both map to DEBUG_PICKER.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments

import android.os.Bundle
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.navigation.flow.OnboardingStep
import au.com.torrozo.sleepsense.ui.onboarding.page.QuestionsOnboardingFragment

class DebugPickerFragment(listener: OnboardingNavigationListener) : QuestionsOnboardingFragment(listener) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleAndQuestions(
            R.string.onboarding_debug_picker_title,
            R.string.debug_start_onboarding_item,
            R.string.debug_pick_mattress,
            R.string.debug_pick_tracker,
            R.string.debug_pick_base,
            R.string.debug_go_to_dashboard
        )
    }

    override fun onQuestionSelected(index: Int) {
        // Indexes follow the order of the question strings above: 0 is start onboarding, 1 is
        // mattress, 2 is tracker, 3 is base, and 4 falls to the else branch.
        state.debugScreen = when(index) {
            0 -> OnboardingStep.READY_TO_START
            1 -> OnboardingStep.PICK_MATTRESS
            2 -> OnboardingStep.PICK_TRACKER
            3 -> OnboardingStep.PICK_BASE
            else -> OnboardingStep.DEBUG_PICKER
        }
        // Runs after debugScreen is set, so the step that follows already sees the choice.
        onContinue()
    }
}
