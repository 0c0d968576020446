package au.com.torrozo.sleepsense.navigation

import android.os.Bundle
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.bluetooth.DeviceManager
import au.com.torrozo.sleepsense.device.stream.StreamingDevice
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.fragments.ReadySetupException
import au.com.torrozo.sleepsense.ui.onboarding.fragments.SyncSetupException
import au.com.torrozo.sleepsense.ui.onboarding.fragments.base.DeviceStateSource
import io.reactivex.h_2

open class TrackerConnectFragment(listener: OnboardingNavigationListener) : DeviceStateSource(listener) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onItemSelected(index: Int) {
        // The last option continues without a tracker. Any other index maps by position into
        // ConnectedTrackerInfo.values(), so the options must list those values in the same order.
        if (index == options.size - 1) {
            finishWithoutTracker()
        } else {
            state.trackerType = DeviceStateSource.ConnectedTrackerInfo.values()[index]
            connectTracker()
        }
    }

    fun connectTracker() {
        // A new selection is ignored while a connection is in progress.
        if (!isConnecting()) {
            isLoading = true
            showTitle(R.string.onboarding_connecting_tracker)
            loadTrackers().a({ trackers ->
                state.trackers = trackers
                // isLoading is cleared on both the success path and the error path before the UI
                // callback runs.
                isLoading = false
                runOnUi { onConnected() }
            }, { error ->
                isLoading = false
                runOnUiError {handleError(error)}
            })
        }
    }

    private fun loadTrackers(): h_2<List<StreamingDevice>> {
        return com.trello.rxlifecycle2.c.a_2.a(DeviceManager.instance().trackers(), this)
                .a { trackers: List<StreamingDevice> ->
                    if (trackers.size <= 0) {
                        h_2.b { SyncSetupException() }
                    } else {
                        // A single tracker is only accepted when the chosen tracker type is a connected one
                        if (state.trackerType?.isConnected ?: false || (trackers.size > 1)) {
                            h_2.a(trackers)
                        } else {
                            h_2.b { ReadySetupException() }
                        }
                    }
                }
                .b(io.reactivex.a.b.a_2.a())
    }
}
