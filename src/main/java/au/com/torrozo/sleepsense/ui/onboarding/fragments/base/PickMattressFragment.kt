/*
 * Asks which mattress line the user has, records the answer in the onboarding state and moves on.
 * onCreate builds one row per MattressLine entry and then a final no-line row. A tap reaches
 * onItemSelected through onQuestionSelected, which either skips, continues, or scans for a pump
 * first. Only one scan runs at a time, guarded by isLoading. The scan's result arrives on the main
 * thread, where the first pump found is stored in state.selectedPump before continuing, or an
 * error is shown. The one-line helpers at the end map this page's names onto the base class's
 * overlay, animation and navigation calls.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.base

import android.os.Bundle
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.bluetooth.SleepSenseDeviceService
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.fragments.PumpNotFoundException
import au.com.torrozo.sleepsense.ui.onboarding.page.QuestionsOnboardingFragment
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Asks for the mattress line; a connected line has a pump, which is searched for and selected.
 * The last row continues without one.
 */
open class PickMattressFragment(listener: OnboardingNavigationListener) : QuestionsOnboardingFragment(listener) {

    /**
     * The mattress lines, in the order the rows show them.
     */
    enum class MattressLine(val nameResId: Int, val isConnected: Boolean, val isSingle: Boolean) {
        CONNECTED_SINGLE(R.string.mattress_line_connected_single, true, true),
        CONNECTED_DOUBLE(R.string.mattress_line_connected_double, true, false),
        CLASSIC_SINGLE(R.string.mattress_line_classic_single, false, true),
        CLASSIC_DOUBLE(R.string.mattress_line_classic_double, false, false)
    }

    /**
     * options reads questions on each access, so it holds MattressLine's four entries plus the
     * no-line row, and index 4 is that last row.
     */
    val options: List<QuestionItem> get() = questions

    /** True while a search runs; a new selection is then ignored. */
    var isLoading = false

    /**
     * findPump checks this, so a second tap during a scan starts no second scan.
     */
    fun isConnecting() = isLoading

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleResId = R.string.onboarding_pick_mattress_title
        // Rows follow MattressLine.values(), so a row index equals an entry's ordinal. The
        // appended row is the one that index == options.size - 1 matches.
        questions = MattressLine.values().map { QuestionItem(getString(it.nameResId)) } +
            QuestionItem(getString(R.string.onboarding_no_mattress_line))
    }

    override fun onQuestionSelected(position: Int) = onItemSelected(position)

    open fun onItemSelected(index: Int) {
        // The last row leaves no line: MattressLine has one entry fewer than the rows.
        state.mattressLine = MattressLine.values().getOrNull(index)
        // Clearing the pump first means a classic line or a skip never keeps a pump from an
        // earlier connected pick.
        state.selectedPump = null
        // The last-row test must come first, because mattressLine is null there and the !! below
        // would throw. For example, index 4 gives null and skips, index 1 gives CONNECTED_DOUBLE
        // and scans, and index 2 gives CLASSIC_SINGLE and continues at once.
        when {
            index == options.size - 1 -> finishWithoutTracker()
            state.mattressLine!!.isConnected -> findPump()
            else -> onConnected()
        }
    }

    private fun findPump() {
        if (!isConnecting()) {
            isLoading = true
            showTitle(R.string.onboarding_searching_pump)
            // The subscription is bound to the page's lifecycle, and observeOn moves both
            // callbacks to the main thread, where isLoading is reset before either branch runs.
            SleepSenseDeviceService.getInstance().scanPumps()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pumps ->
                    isLoading = false
                    // An empty list is reported as PumpNotFoundException. Otherwise only the first
                    // pump is kept: with two pumps found, pumps[0] is selected.
                    if (pumps.isEmpty()) {
                        runOnUiError { handleError(PumpNotFoundException()) }
                    } else {
                        state.selectedPump = pumps[0]
                        runOnUi { onConnected() }
                    }
                }, { error ->
                    isLoading = false
                    // Scan errors go to the same handler as the not-found case.
                    runOnUiError { handleError(error) }
                })
        }
    }

    /**
     * These helpers rename base-class calls: skipping, showing the loading overlay, passing a
     * block to animateIn or animateOut, showing an error, and continuing.
     */
    fun finishWithoutTracker() = onSkip()

    fun showTitle(titleResId: Int) = showLoadingOverlay(titleResId)

    fun runOnUi(block: () -> Unit) = animateIn(block)

    fun runOnUiError(block: () -> Unit) = animateOut(block)

    fun handleError(e: Throwable) = showErrorFor(e)

    fun onConnected() = onContinue()
}
