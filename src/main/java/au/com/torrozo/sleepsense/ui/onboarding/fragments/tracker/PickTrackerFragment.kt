/*
 * Yes/no page that asks whether to look for sleep trackers. Yes starts a lookup through the device
 * service behind a loading overlay. No, like skip, stores an empty tracker list and skips. A
 * successful lookup stores the trackers and continues; a failure shows an error. The connecting
 * flag stops a repeated tap from starting a second lookup while one is in progress.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.os.Bundle
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.bluetooth.SleepSenseDeviceService
import au.com.torrozo.sleepsense.device.stream.StreamingDevice
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment.GradientTheme
import au.com.torrozo.sleepsense.ui.onboarding.page.QuestionsOnboardingFragment
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class PickTrackerFragment(listener: OnboardingNavigationListener) : QuestionsOnboardingFragment(listener) {
    private var connecting: Boolean = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = GradientTheme.TRACKER
        setTitleAndQuestions(R.string.onboarding_pick_tracker_title, R.string.yes, R.string.no)
    }


    override fun onQuestionSelected(index: Int) {
        when (index) {
            // Index 0 is the first answer (yes). Every other index is treated as a skip.
            0 -> searchForTrackers()
            else -> onSkip()
        }
    }

    override fun onSkip() {
        // An empty list is stored before super.onSkip(), so state never keeps trackers from an
        // earlier lookup.
        state.trackers = ArrayList()
        super.onSkip()
    }

    fun setConnecting(connecting: Boolean) {
        this.connecting = connecting
    }


    fun searchForTrackers() {
        if (connecting) {
            return
        }

        setConnecting(true)

        showLoadingOverlay(R.string.onboarding_connecting_tracker)

        // Both callbacks clear the connecting flag before animating, which allows another attempt
        // once a result arrives. Because of observeOn, they run on the main thread.
        loadTrackers().subscribe({
            state.trackers = it
            setConnecting(false)
            animateIn {
                onContinue()
            }
        }, {
            setConnecting(false)
            animateOut {
                showErrorFor(it)
            }
        })
    }

    // Fails when no tracker was found, or when only one was found and the mattress line is not connected
    private fun loadTrackers(): Single<List<StreamingDevice>> {
        // bindToLifecycle ties the lookup to this fragment's lifecycle, so it is disposed along
        // with it.
        return SleepSenseDeviceService.getInstance().getTrackerDevices()
                .bindToLifecycle(this)
                .flatMap({ trackers ->
                    when {
                        // With zero trackers, the lookup fails with TrackerNotFoundException. With
                        // one tracker and a mattress line that is missing or not connected, it
                        // fails with SecondTrackerNotFoundException. With one tracker and a
                        // connected line, or with two or more trackers, the list passes through.
                        trackers.size <= 0 -> Single.error<List<StreamingDevice>>(EmptyTrackerListCallable)
                        (state.mattressLine?.isConnected != true && trackers.size <= 1) -> Single.error<List<StreamingDevice>>(SingleTrackerCallable)
                        else -> Single.just(trackers)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
    }
}
