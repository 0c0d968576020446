/*
 * Logs a failure in a tracker's activity stream and passes the error to the owning fragment's
 * showErrorFor.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import io.reactivex.functions.Consumer

class TrackerErrorConsumer(internal val consumer: TrackerListConsumer) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        error.printStackTrace()
        consumer.fragment.showErrorFor(error)
    }
}
