package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import au.com.torrozo.sleepsense.ui.onboarding.fragments.TrackerNotFoundException
import java.util.concurrent.Callable

/**
 * Supplies the TrackerNotFoundException used when no trackers are found.
 */
object EmptyListFallbackCallable : Callable<Any> {
    @Throws(Exception::class)
    override fun call(): Any = createException()

    fun createException(): TrackerNotFoundException = TrackerNotFoundException()
}
