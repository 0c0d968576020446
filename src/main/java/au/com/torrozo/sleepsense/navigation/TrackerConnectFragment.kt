/*
 * Lets the user pick a mattress line during onboarding and then search for trackers, or go on
 * without one. Any pick except the last stores the line in the shared state and calls
 * connectTracker, which subscribes to loadTrackers. loadTrackers turns too few results into a
 * not-found error and delivers its result on the Android main thread. On success the list is
 * stored in state and onConnected runs, while failures go to handleError, and isLoading is cleared
 * on both paths.
 */
package au.com.torrozo.sleepsense.navigation

import android.os.Bundle
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.bluetooth.SleepSenseDeviceService
import au.com.torrozo.sleepsense.device.stream.StreamingDevice
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.fragments.SecondTrackerNotFoundException
import au.com.torrozo.sleepsense.ui.onboarding.fragments.TrackerNotFoundException
import au.com.torrozo.sleepsense.ui.onboarding.fragments.base.PickMattressFragment
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

open class TrackerConnectFragment(listener: OnboardingNavigationListener) : PickMattressFragment(listener) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onItemSelected(index: Int) {
        // The last option continues without a tracker. Any other index maps by position into
        // MattressLine.values(), so the options must list those values in the same order.
        if (index == options.size - 1) {
            finishWithoutTracker()
        } else {
            state.mattressLine = PickMattressFragment.MattressLine.values()[index]
            connectTracker()
        }
    }

    fun connectTracker() {
        // When isConnecting() returns true nothing is started, so a repeated pick does not begin a
        // second load.
        if (!isConnecting()) {
            isLoading = true
            showTitle(R.string.onboarding_connecting_tracker)
            loadTrackers().subscribe({ trackers ->
                state.trackers = trackers
                isLoading = false
                runOnUi { onConnected() }
            }, { error ->
                isLoading = false
                runOnUiError {handleError(error)}
            })
        }
    }

    private fun loadTrackers(): Single<List<StreamingDevice>> {
        // bindToLifecycle ties this request to the fragment's lifecycle, so it ends with the
        // fragment.
        return SleepSenseDeviceService.getInstance().getTrackerDevices().bindToLifecycle(this)
                .flatMap { trackers: List<StreamingDevice> ->
                    if (trackers.size <= 0) {
                        Single.error { TrackerNotFoundException() }
                    } else {
                        // A single tracker is only accepted when the chosen tracker type is a connected one
                        if (state.mattressLine?.isConnected ?: false || (trackers.size > 1)) {
                            Single.just(trackers)
                        } else {
                            Single.error { SecondTrackerNotFoundException() }
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
    }
}
