package au.com.torrozo.sleepsense.navigation.flow

import au.com.torrozo.sleepsense.ui.onboarding.OnboardingState

/**
 * The order of onboarding steps: where a flow starts, and which step follows a step given what
 * the user chose so far. A null next step ends the flow.
 */
interface Flow {
    fun start(): OnboardingStep
    fun transition(step: OnboardingStep, state: OnboardingState?): OnboardingStep?
}

/**
 * The whole onboarding: tour, permissions, mattress and pump, tracker, profile, base, summary.
 */
class OnboardingFlow(private val first: OnboardingStep = OnboardingStep.APP_TOUR) : Flow {
    override fun start() = first

    override fun transition(step: OnboardingStep, state: OnboardingState?): OnboardingStep? = when (step) {
        // The picker's "go to dashboard" row leaves DEBUG_PICKER in the state.
        OnboardingStep.DEBUG_PICKER -> state?.debugScreen.takeUnless { it == OnboardingStep.DEBUG_PICKER } ?: OnboardingStep.ALL_DONE
        OnboardingStep.APP_TOUR -> OnboardingStep.READY_TO_START
        OnboardingStep.READY_TO_START -> OnboardingStep.PICK_MATTRESS
        OnboardingStep.PICK_MATTRESS -> if (state?.selectedPump != null) OnboardingStep.PICK_PUMP_SIDE else OnboardingStep.PICK_TRACKER
        OnboardingStep.PICK_PUMP_SIDE -> OnboardingStep.PICK_TRACKER
        OnboardingStep.PICK_TRACKER, OnboardingStep.PICK_TRACKER_AGAIN ->
            if (state?.trackers.isNullOrEmpty()) OnboardingStep.HEIGHT_SELECT else OnboardingStep.SYNC_TRACKER
        OnboardingStep.SYNC_TRACKER -> OnboardingStep.TRACKER_DESC_1
        OnboardingStep.TRACKER_DESC_1 -> OnboardingStep.TRACKER_DESC_2
        OnboardingStep.TRACKER_DESC_2 -> OnboardingStep.TRACKER_SETUP_1
        OnboardingStep.TRACKER_SETUP_1 -> OnboardingStep.TRACKER_SETUP_2
        OnboardingStep.TRACKER_SETUP_2 -> OnboardingStep.HEIGHT_SELECT
        OnboardingStep.HEIGHT_SELECT -> OnboardingStep.WEIGHT_SELECT
        OnboardingStep.WEIGHT_SELECT -> OnboardingStep.GENDER_SELECT
        OnboardingStep.GENDER_SELECT -> OnboardingStep.AGE_SELECT
        OnboardingStep.AGE_SELECT -> OnboardingStep.SLEEP_TARGET_SELECT
        OnboardingStep.SLEEP_TARGET_SELECT -> OnboardingStep.NUMBER_USERS_SELECT
        // A double bed may stand on a split base.
        OnboardingStep.NUMBER_USERS_SELECT ->
            if (state?.mattressLine?.isSingle == false) OnboardingStep.PICK_BASE_HAS_SPLIT else OnboardingStep.PICK_BASE
        // Several bases found: the user finds out which one is theirs.
        OnboardingStep.PICK_BASE, OnboardingStep.PICK_BASE_HAS_SPLIT ->
            if ((state?.bases?.size ?: 0) > 1) OnboardingStep.BASE_SYNC_DESC_1 else finish(state)
        OnboardingStep.BASE_SYNC_DESC_1 -> OnboardingStep.BASE_SYNC_DESC_2
        OnboardingStep.BASE_SYNC_DESC_2 -> OnboardingStep.FIND_AND_SYNC_BASE
        OnboardingStep.FIND_AND_SYNC_BASE -> finish(state)
        OnboardingStep.ALL_DONE, OnboardingStep.NOT_SURE, OnboardingStep.TROUBLESHOOT_WEBVIEW -> null
    }

    /**
     * Setup is complete with at least one device.
     */
    private fun finish(state: OnboardingState?) =
        if (state?.selectedPump == null && state?.selectedTracker == null && state?.selectedBase == null) OnboardingStep.NOT_SURE
        else OnboardingStep.ALL_DONE
}

/**
 * Pairs the pump: mattress line, then the pump's side when the line has one.
 */
class PumpFlow : Flow {
    override fun start() = OnboardingStep.PICK_MATTRESS

    override fun transition(step: OnboardingStep, state: OnboardingState?) =
        if (step == OnboardingStep.PICK_MATTRESS && state?.selectedPump != null) OnboardingStep.PICK_PUMP_SIDE else null
}

/**
 * Pairs a tracker: find the trackers, then pick the one that reacts.
 */
class TrackerFlow : Flow {
    override fun start() = OnboardingStep.PICK_TRACKER_AGAIN

    override fun transition(step: OnboardingStep, state: OnboardingState?) =
        if (step == OnboardingStep.PICK_TRACKER_AGAIN && !state?.trackers.isNullOrEmpty()) OnboardingStep.SYNC_TRACKER else null
}

/**
 * Pairs the bed base: find the bases, and with several of them find out which one is the user's.
 */
class BaseFlow : Flow {
    override fun start() = OnboardingStep.PICK_BASE

    override fun transition(step: OnboardingStep, state: OnboardingState?) = when (step) {
        OnboardingStep.PICK_BASE -> if ((state?.bases?.size ?: 0) > 1) OnboardingStep.BASE_SYNC_DESC_1 else null
        OnboardingStep.BASE_SYNC_DESC_1 -> OnboardingStep.BASE_SYNC_DESC_2
        OnboardingStep.BASE_SYNC_DESC_2 -> OnboardingStep.FIND_AND_SYNC_BASE
        else -> null
    }
}

/**
 * The given steps one after another.
 */
class SingleStepFlow(private val steps: MutableList<OnboardingStep>) : Flow {
    override fun start() = steps[0]

    override fun transition(step: OnboardingStep, state: OnboardingState?) = steps.getOrNull(steps.indexOf(step) + 1)
}
