package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import au.com.torrozo.sleepsense.ui.onboarding.fragments.TrackerNotFoundException
import java.util.concurrent.Callable

/**
 * This object is passed to Single.error as a supplier, so every failed lookup gets a new
 * TrackerNotFoundException.
 */
internal object EmptyTrackerListCallable : Callable<TrackerNotFoundException> {
    override fun call(): TrackerNotFoundException {
        return TrackerNotFoundException()
    }
}
