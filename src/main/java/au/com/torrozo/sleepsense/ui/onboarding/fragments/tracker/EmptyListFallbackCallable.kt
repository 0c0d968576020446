package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import au.com.torrozo.sleepsense.ui.onboarding.fragments.SyncSetupException
import java.util.concurrent.Callable

/**
 * Supplies the SyncSetupException used when no trackers are found.
 */
object EmptyListFallbackCallable : Callable<Any> {
    @Throws(Exception::class)
    override fun call(): Any = createFragment()

    fun createFragment(): SyncSetupException = SyncSetupException()
}
