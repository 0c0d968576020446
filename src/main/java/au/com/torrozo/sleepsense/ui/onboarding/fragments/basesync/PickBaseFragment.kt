/*
 * Asks whether the user has a base and, on a yes, scans for bases over Bluetooth before moving on,
 * or on a no clears any base choice and skips. The yes path goes from the searching guard to the
 * loading overlay, then through loadDevices, which checks how many devices came back. If no
 * mattress line is connected, it then connects the first device found. The result, or the error,
 * is written to the shared onboarding state and shown to the user. The searching flag stops a
 * second scan from starting while one is still running.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.basesync

import android.os.Bundle
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.bluetooth.SleepSenseDeviceService
import au.com.torrozo.sleepsense.device.control.PresetController
import au.com.torrozo.sleepsense.ui.onboarding.fragments.BaseNotFoundException
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.fragments.SecondBaseNotFoundException
import au.com.torrozo.sleepsense.ui.onboarding.page.QuestionsOnboardingFragment
import io.reactivex.Single

open class PickBaseFragment(listener: OnboardingNavigationListener) : QuestionsOnboardingFragment(listener) {

    /**
     * Set when a scan starts and cleared in both the success and the error callback, so repeated
     * taps during a scan are ignored.
     */
    private var searching = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = GradientTheme.BASE

        titleResId = R.string.onboarding_pick_base_title

        // Order matters: index 0 is the yes answer that onQuestionSelected treats as the search,
        // and every other index skips.
        questions = listOf(getString(R.string.yes), getString(R.string.no))
                .map { QuestionsOnboardingFragment.QuestionItem(it) }
    }

    override fun onQuestionSelected(position: Int) {
        when (position) {
            0 -> searchForBases()
            else -> onSkip()
        }
    }

    /**
     * Clears both the found bases and the chosen base, so a user who skips after an earlier search
     * carries no stale base into later pages.
     */
    override fun onSkip() {
        state.bases = mutableListOf()
        state.selectedBase = null
        super.onSkip()
    }

    fun searchForBases() {
        if (!searching) {
            searching = true

            showLoadingOverlay(R.string.onboarding_searching_base)

            // The connect step only runs when no mattress line is connected. When one is
            // connected, the scan already had to return at least two devices, and the list passes
            // through untouched.
            loadDevices().
                    flatMap {list ->
                            if(!(state.mattressLine?.isConnected ?: false) && list.isNotEmpty()){
                                // Connects the first scanned device; its first emission becomes
                                // the selected base. firstOrError fails the chain if the stream
                                // completes without emitting. The map then returns the whole scan
                                // list rather than the connected device.
                                list[0].connectDevice()
                                        .doOnNext {
                                            // here we set the selected base item
                                            state.selectedBase = it
                                        }
                                        .firstOrError()
                                        .map { list }
                            } else {
                        Single.just(list)
                            }
                    }
                    .subscribe(
                            {list->
                                state.bases = list
                                // Reset before the animation so that a later yes can start a new
                                // search.
                                searching = false
                                animateIn {
                                    onContinue()
                                }
                            },
                            { error ->
                                searching = false
                                animateOut {
                                    // The error comes from loadDevices (BaseNotFoundException or
                                    // SecondBaseNotFoundException), from the scan itself, or from
                                    // the connect step.
                                    showErrorFor(error)
                                }
                            }
                    )
        }
    }

    /**
     * Scans for devices and turns unusable results into errors, so downstream code only sees a
     * list that fits the mattress-line rule. The scan is tied to the fragment lifecycle, so it
     * ends with the fragment.
     */
    private fun loadDevices(): Single<List<PresetController>> {
        return SleepSenseDeviceService.getInstance()
                .scanDevices()
                .compose(bindToLifecycle())
                .flatMap { list ->
                    if (list.size > 0) {
                        // With the mattress line connected, exactly one device found fails with
                        // SecondBaseNotFoundException, while two or more pass. An empty result always
                        // fails with BaseNotFoundException.
                        if ((state.mattressLine?.isConnected ?: false) && list.size <= 1) {
                            return@flatMap Single.error<List<PresetController>> { SecondBaseNotFoundException() }
                        } else {
                            return@flatMap Single.just<List<PresetController>>(list)
                        }
                    } else {
                        return@flatMap Single.error<List<PresetController>> { BaseNotFoundException() }
                    }
                }
    }
}
