/*
 * Turns a delivered tracker list into the fragment's adapter contents and starts the live graphs.
 * It replaces the items with one LiveGraphDataSource per device and redraws the list. It then
 * subscribes to each device's activity recording, bound to the fragment's lifecycle, sending
 * readings on by index and failures to TrackerErrorConsumer.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import au.com.torrozo.sleepsense.device.stream.StreamingDevice
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.graph.LiveGraphDataSource
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer

class TrackerListConsumer(internal val fragment: SyncTrackerOnboardingFragment) : Consumer<Any> {

    override fun accept(o: Any) {
        populateTrackers(o as List<StreamingDevice>)
    }

    fun populateTrackers(trackers: List<StreamingDevice>) {
        // Counts in step with forEach, so the readings of device k go to items[k].
        var i = 0
        fragment.adapter.items = trackers.mapIndexed { idx, _ -> LiveGraphDataSource("Tracker #$idx", -1) }
        fragment.adapter.notifyDataSetChanged()
        trackers.forEach { device ->
            device.recordActivity()
                    .bindToLifecycle(fragment)
                    .subscribe(TrackerLevelConsumer(i++, this), TrackerErrorConsumer(this))
        }
    }
}
