package au.com.torrozo.sleepsense.navigation.flow

/**
 * The onboarding steps; each one is a page, and the debug picker can jump to some of them.
 */
enum class OnboardingStep {
    DEBUG_PICKER,
    APP_TOUR,
    READY_TO_START,
    PICK_MATTRESS,
    PICK_TRACKER_AGAIN,
    PICK_PUMP_SIDE,
    PICK_TRACKER,
    PICK_BASE,
    PICK_BASE_HAS_SPLIT,
    TRACKER_SETUP_1,
    TRACKER_SETUP_2,
    HEIGHT_SELECT,
    WEIGHT_SELECT,
    GENDER_SELECT,
    AGE_SELECT,
    SLEEP_TARGET_SELECT,
    NUMBER_USERS_SELECT,
    TRACKER_DESC_1,
    TRACKER_DESC_2,
    FIND_AND_SYNC_BASE,
    BASE_SYNC_DESC_1,
    BASE_SYNC_DESC_2,
    SYNC_TRACKER,
    ALL_DONE,
    NOT_SURE,
    TROUBLESHOOT_WEBVIEW
}
