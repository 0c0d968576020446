package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import au.com.torrozo.sleepsense.ui.onboarding.fragments.SyncSetupException
import java.util.concurrent.Callable

/**
 * This object is passed to Single.error as a supplier, so every failed lookup gets a new
 * SyncSetupException.
 */
internal object EmptyTrackerListCallable : Callable<SyncSetupException> {
    override fun call(): SyncSetupException {
        return SyncSetupException()
    }
}
