package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import au.com.torrozo.sleepsense.ui.onboarding.fragments.SecondTrackerNotFoundException
import java.util.concurrent.Callable

/**
 * This object is passed to Single.error as a supplier, so every failed lookup gets a new
 * SecondTrackerNotFoundException.
 */
internal object SingleTrackerCallable : Callable<SecondTrackerNotFoundException> {
    override fun call(): SecondTrackerNotFoundException {
        return SecondTrackerNotFoundException()
    }
}
