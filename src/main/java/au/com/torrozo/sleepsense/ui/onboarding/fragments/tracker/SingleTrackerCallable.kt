package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import au.com.torrozo.sleepsense.ui.onboarding.fragments.ReadySetupException
import java.util.concurrent.Callable

/**
 * This object is passed to Single.error as a supplier, so every failed lookup gets a new
 * ReadySetupException.
 */
internal object SingleTrackerCallable : Callable<ReadySetupException> {
    override fun call(): ReadySetupException {
        return ReadySetupException()
    }
}
