package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import au.com.torrozo.sleepsense.ui.onboarding.fragments.SecondTrackerNotFoundException
import java.util.concurrent.Callable

/**
 * Supplies the SecondTrackerNotFoundException used when only one tracker is found and none is connected.
 */
object NotPairedFallbackCallable : Callable<Any> {
    @Throws(Exception::class)
    override fun call(): Any = createException()

    fun createException(): SecondTrackerNotFoundException = SecondTrackerNotFoundException()
}
