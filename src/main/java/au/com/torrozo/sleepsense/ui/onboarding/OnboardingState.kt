/*
 * Holds the answers and device choices gathered across the onboarding steps in one mutable record.
 * Every field is a var with a default, so a state can start empty and be filled in step by step.
 */
package au.com.torrozo.sleepsense.ui.onboarding

import au.com.torrozo.sleepsense.bluetooth.pump.PumpModels
import au.com.torrozo.sleepsense.navigation.flow.OnboardingStep
import au.com.torrozo.sleepsense.device.control.PresetController
import au.com.torrozo.sleepsense.device.status.StatusController
import au.com.torrozo.sleepsense.device.stream.StreamingDevice
import au.com.torrozo.sleepsense.ui.onboarding.fragments.base.PickMattressFragment

/**
 * Each instance gets its own fresh empty lists by default. Equality and copy cover all fields, and
 * copy shares the list and device references.
 */
data class OnboardingState(
    var debugScreen: OnboardingStep? = null,
    var mattressLine: PickMattressFragment.MattressLine? = null,
    var pumpSide: PumpModels.PumpSide? = null,
    var selectedPump: StatusController? = null,
    var trackers: List<StreamingDevice> = ArrayList(),
    var selectedTracker: StreamingDevice? = null,
    var bases: List<PresetController> = ArrayList(),
    var selectedBase: PresetController? = null,
    var heightInCm: Int? = null,
    var weightInKg: Int? = null,
    var isMale: Boolean? = null,
    var age: Int? = null,
    var sleepTarget: Int? = null,
    var numberOfPeopleInBed: Int? = null
)
