package au.com.torrozo.sleepsense.navigation.flow

import au.com.torrozo.sleepsense.ui.onboarding.OnboardingState

/**
 * The order of onboarding steps: where a flow starts, and which step follows a step given what
 * the user chose so far. A null next step ends the flow.
 */
interface Flow {
    fun start(): DebugScreen
    fun transition(step: DebugScreen, state: OnboardingState?): DebugScreen?
}

/**
 * The whole onboarding: tour, permissions, mattress and pump, tracker, profile, base, summary.
 */
class OnboardingFlow(private val first: DebugScreen = DebugScreen.APP_TOUR) : Flow {
    override fun start() = first

    override fun transition(step: DebugScreen, state: OnboardingState?): DebugScreen? = when (step) {
        // The picker's "go to dashboard" row leaves DEBUG_PICKER in the state.
        DebugScreen.DEBUG_PICKER -> state?.debugScreen.takeUnless { it == DebugScreen.DEBUG_PICKER } ?: DebugScreen.ALL_DONE
        DebugScreen.APP_TOUR -> DebugScreen.READY_TO_START
        DebugScreen.READY_TO_START -> DebugScreen.PICK_MATTRESS
        DebugScreen.PICK_MATTRESS -> if (state?.selectedPump != null) DebugScreen.PICK_PUMP_SIDE else DebugScreen.PICK_TRACKER
        DebugScreen.PICK_PUMP_SIDE -> DebugScreen.PICK_TRACKER
        DebugScreen.PICK_TRACKER, DebugScreen.PICK_TRACKER_AGAIN ->
            if (state?.trackers.isNullOrEmpty()) DebugScreen.HEIGHT_SELECT else DebugScreen.SYNC_TRACKER
        DebugScreen.SYNC_TRACKER -> DebugScreen.TRACKER_DESC_1
        DebugScreen.TRACKER_DESC_1 -> DebugScreen.TRACKER_DESC_2
        DebugScreen.TRACKER_DESC_2 -> DebugScreen.TRACKER_SETUP_1
        DebugScreen.TRACKER_SETUP_1 -> DebugScreen.TRACKER_SETUP_2
        DebugScreen.TRACKER_SETUP_2 -> DebugScreen.HEIGHT_SELECT
        DebugScreen.HEIGHT_SELECT -> DebugScreen.WEIGHT_SELECT
        DebugScreen.WEIGHT_SELECT -> DebugScreen.GENDER_SELECT
        DebugScreen.GENDER_SELECT -> DebugScreen.AGE_SELECT
        DebugScreen.AGE_SELECT -> DebugScreen.SLEEP_TARGET_SELECT
        DebugScreen.SLEEP_TARGET_SELECT -> DebugScreen.NUMBER_USERS_SELECT
        // A double bed may stand on a split base.
        DebugScreen.NUMBER_USERS_SELECT ->
            if (state?.mattressLine?.isSingle == false) DebugScreen.PICK_BASE_HAS_SPLIT else DebugScreen.PICK_BASE
        // Several bases found: the user finds out which one is theirs.
        DebugScreen.PICK_BASE, DebugScreen.PICK_BASE_HAS_SPLIT ->
            if ((state?.bases?.size ?: 0) > 1) DebugScreen.BASE_SYNC_DESC_1 else finish(state)
        DebugScreen.BASE_SYNC_DESC_1 -> DebugScreen.BASE_SYNC_DESC_2
        DebugScreen.BASE_SYNC_DESC_2 -> DebugScreen.FIND_AND_SYNC_BASE
        DebugScreen.FIND_AND_SYNC_BASE -> finish(state)
        DebugScreen.ALL_DONE, DebugScreen.NOT_SURE, DebugScreen.TROUBLESHOOT_WEBVIEW -> null
    }

    /**
     * Setup is complete with at least one device.
     */
    private fun finish(state: OnboardingState?) =
        if (state?.selectedPump == null && state?.selectedTracker == null && state?.selectedBase == null) DebugScreen.NOT_SURE
        else DebugScreen.ALL_DONE
}

/**
 * Pairs the pump: mattress line, then the pump's side when the line has one.
 */
class PumpFlow : Flow {
    override fun start() = DebugScreen.PICK_MATTRESS

    override fun transition(step: DebugScreen, state: OnboardingState?) =
        if (step == DebugScreen.PICK_MATTRESS && state?.selectedPump != null) DebugScreen.PICK_PUMP_SIDE else null
}

/**
 * Pairs a tracker: find the trackers, then pick the one that reacts.
 */
class TrackerFlow : Flow {
    override fun start() = DebugScreen.PICK_TRACKER_AGAIN

    override fun transition(step: DebugScreen, state: OnboardingState?) =
        if (step == DebugScreen.PICK_TRACKER_AGAIN && !state?.trackers.isNullOrEmpty()) DebugScreen.SYNC_TRACKER else null
}

/**
 * Pairs the bed base: find the bases, and with several of them find out which one is the user's.
 */
class BaseFlow : Flow {
    override fun start() = DebugScreen.PICK_BASE

    override fun transition(step: DebugScreen, state: OnboardingState?) = when (step) {
        DebugScreen.PICK_BASE -> if ((state?.bases?.size ?: 0) > 1) DebugScreen.BASE_SYNC_DESC_1 else null
        DebugScreen.BASE_SYNC_DESC_1 -> DebugScreen.BASE_SYNC_DESC_2
        DebugScreen.BASE_SYNC_DESC_2 -> DebugScreen.FIND_AND_SYNC_BASE
        else -> null
    }
}

/**
 * The given steps one after another.
 */
class SingleStepFlow(private val steps: MutableList<DebugScreen>) : Flow {
    override fun start() = steps[0]

    override fun transition(step: DebugScreen, state: OnboardingState?) = steps.getOrNull(steps.indexOf(step) + 1)
}
