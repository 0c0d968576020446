/*
 * Adds each activity reading from one tracker to the graph source at the same index in the
 * fragment's adapter, using 0.5 when the reading has no value.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import au.com.torrozo.sleepsense.device.stream.TrackerDataSource
import io.reactivex.functions.Consumer

class TrackerLevelConsumer(internal val index: Int, internal val consumer: TrackerListConsumer) : Consumer<TrackerDataSource.TrackerSignal> {

    override fun accept(payload: TrackerDataSource.TrackerSignal) {
        consumer.fragment.adapter.items[index].addPoint(payload.value ?: 0.5f)
    }
}
