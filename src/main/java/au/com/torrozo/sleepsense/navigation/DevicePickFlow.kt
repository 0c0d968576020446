package au.com.torrozo.sleepsense.navigation

import android.support.v4.app.FragmentManager
import au.com.torrozo.sleepsense.device.DeviceType
import au.com.torrozo.sleepsense.foreground.UserProfile
import au.com.torrozo.sleepsense.navigation.flow.BaseFlow
import au.com.torrozo.sleepsense.navigation.flow.OnboardingStep
import au.com.torrozo.sleepsense.navigation.flow.Flow
import au.com.torrozo.sleepsense.navigation.flow.PumpFlow
import au.com.torrozo.sleepsense.navigation.flow.TrackerFlow
import au.com.torrozo.sleepsense.ui.onboarding.OnboardingState
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.utils.replaceFragment

/**
 * The constructor is private, so instances come only from the factories below, and each factory
 * fixes the Flow subtype that saveSelection dispatches on.
 */
class DevicePickFlow private constructor(fragmentManager: FragmentManager, flow: Flow, private val delegate: DeviceFlowCallback)
    : OnboardingNavigator(fragmentManager, flow) {

    interface DeviceFlowCallback {
        fun onFlowDone()
    }

    companion object {
        fun createPumpFlow(fragmentManager: FragmentManager, delegate: DeviceFlowCallback) =
                DevicePickFlow(fragmentManager, PumpFlow(), delegate)
        fun createTrackerFlow(fragmentManager: FragmentManager, delegate: DeviceFlowCallback) =
                DevicePickFlow(fragmentManager, TrackerFlow(), delegate)
        fun createBaseFlow(fragmentManager: FragmentManager, delegate: DeviceFlowCallback) =
                DevicePickFlow(fragmentManager, BaseFlow(), delegate)
    }

    override fun showCurrentStep() {
        val fragment = createStepFragment(currentStep)
        fragmentManager.replaceFragment(fragment)
    }

    /**
     * Skip does not pass to a later step; it ends the whole flow through the delegate, saving
     * nothing.
     */
    override fun onBack() {
        delegate.onFlowDone()
    }

    override fun onNext() {
        super.onNext()
        // The parent goes back a step first; back from the first step empties the step store and
        // ends the flow.
        if (stepStore.isEmpty()) {
            delegate.onFlowDone()
        }
    }

    override fun onSkip() {
        // The state is null when the current fragment is not a BaseOnboardingFragment, and
        // saveSelection then saves nothing.
        val state = (currentFragment as? BaseOnboardingFragment)?.state
        val nextScreen = flow.transition(currentStep, state)
        // A null next screen means this is the last step, so the selection is saved and the flow
        // ends without the parent's skip.
        if (nextScreen == null) {
            saveSelection(state)
            delegate.onFlowDone()
        } else {
            super.onSkip()
        }
    }

    /**
     * Advances the remaining steps, popping the fragment manager each time, until the flow is done.
     */
    fun popAllSteps(): Unit {
        // If the store is already done, nothing runs; otherwise fragmentManager.popBackStack() runs once per
        // advanced step.
        while (!stepStore.isEmpty()){
            stepStore.pop()
            fragmentManager.popBackStack()
        }
    }

    fun saveSelection(state: OnboardingState?) {
        if (state != null) {
            val prefs = UserProfile.getInstance()
                // Flow types other than these three save nothing.
                when (flow) {
                    is PumpFlow -> savePumpPrefs(state, prefs)
                    is TrackerFlow -> saveTrackerPrefs(state, prefs)
                    is BaseFlow -> saveBasePrefs(state, prefs)
                }
        }
    }

    fun savePumpPrefs(state: OnboardingState?, prefs: UserProfile) {
        // The address is always overwritten, so no selection stores null and the stored pump
        // device is also cleared.
        prefs.pumpAddress = state?.selectedPump?.address
        if (state?.selectedPump == null) {
            prefs.clearDevice(DeviceType.PUMP, -1L)
        }
        flow.transition(OnboardingStep.PICK_PUMP_SIDE, state)
    }

    fun saveTrackerPrefs(state: OnboardingState?, prefs: UserProfile) {
        prefs.trackerAddress = state?.selectedTracker?.address
        if (state?.selectedTracker == null) {
            prefs.clearDevice(DeviceType.TRACKER, -1L)
        }
        flow.transition(OnboardingStep.PICK_TRACKER_AGAIN, state)
    }

    fun saveBasePrefs(state: OnboardingState?, prefs: UserProfile) {
        prefs.baseAddress = state?.selectedBase?.address
        if (state?.selectedBase == null) {
            prefs.clearDevice(DeviceType.BASE, -1L)
        }
        flow.transition(OnboardingStep.PICK_BASE, state)
    }
}
