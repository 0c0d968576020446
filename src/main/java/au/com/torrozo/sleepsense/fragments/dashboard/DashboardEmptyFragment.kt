/*
 * Shows the placeholder dashboard for a user who has no tracker or has not finished setup, and
 * passes button taps to its Delegate. onViewCreated picks one of two states from UserProfile and
 * wires only that state's button. Both onResume and each session change from SleepRepository call
 * one check. When a tracker exists and setup is complete, that check calls onSleepRecorded so the
 * real dashboard can replace this page. The delegate is expected to be set through create before
 * any callback fires.
 */
package au.com.torrozo.sleepsense.fragments.dashboard

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.foreground.SleepRepository
import au.com.torrozo.sleepsense.foreground.UserProfile
import au.com.torrozo.sleepsense.device.DeviceType
import au.com.torrozo.sleepsense.fragments.RxLifecycleFragment
import android.support.design.widget.FloatingActionButton
import android.widget.Button
import android.widget.TextView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers

class DashboardEmptyFragment : RxLifecycleFragment() {

    // NOTE: Calling data is UserProfile

    // vars
    var delegate: Delegate? = null

    // Interface
    interface Delegate {
        fun onSetupTracker()
        fun onStartSleep(parentActivity: Activity)
        fun onSleepRecorded()
    }

    /**
     * Each access runs findViewById again and throws if the view is not created or the id is
     * missing. These properties are only usable between onViewCreated and onDestroyView.
     */
    private val titleTextView get() = view!!.findViewById<TextView>(R.id.titleTextView)!!
    private val descTextView get() = view!!.findViewById<TextView>(R.id.descTextView)!!
    private val setupButton get() = view!!.findViewById<Button>(R.id.setupButton)!!
    private val startSleepButton get() = view!!.findViewById<FloatingActionButton>(R.id.startSleepButton)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dashboard_empty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If a tracker exists and setup is complete, neither state is applied. The inflated layout
        // stays as it is, and onResume then hands off through onSleepRecorded.
        if (!UserProfile.getInstance().hasDevice(DeviceType.TRACKER)) {
            showNoTrackerState()

            // Click handlers
            setupButton.setOnClickListener {
                delegate?.onSetupTracker()
            }
        } else if (!UserProfile.getInstance().isSetupComplete()) {
            showNoSleepState()

            // Click handlers
            startSleepButton.setOnClickListener {
                // This relies on the fragment still being attached when clicked. A detached
                // fragment would throw here.
                delegate?.onStartSleep(activity!!)
            }
        }

        // A night saved while another screen is in front is picked up in onResume.
        SleepRepository.getInstance().observeSessionChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe { if (isResumed) showDashboardOnceSlept() }
    }

    override fun onResume() {
        super.onResume()
        showDashboardOnceSlept()
    }

    /**
     * This can fire on every resume and on every session change while resumed. The delegate may
     * therefore get onSleepRecorded more than once.
     */
    private fun showDashboardOnceSlept() {
        if (UserProfile.getInstance().hasDevice(DeviceType.TRACKER) && UserProfile.getInstance().isSetupComplete()) {
            delegate?.onSleepRecorded()
        }
    }

    private fun showNoTrackerState() {
        titleTextView.text = getString(R.string.dashboardNoTrackerTitle)
        descTextView?.text = getString(R.string.dashbaordNoTrackerDesc)
        setupButton?.text = getString(R.string.dashboardSetupTrackerButton)
        // hide and show are used because the FloatingActionButton animates its own visibility. The
        // plain button is set through its visibility instead.
        startSleepButton.hide()
        setupButton.visibility = View.VISIBLE
    }

    private fun showNoSleepState() {
        titleTextView?.text = getString(R.string.dashboardNoSleepTitle)
        descTextView?.text = getString(R.string.dashboardNoSleepDesc)
        startSleepButton.show()
        // INVISIBLE keeps the button's layout space, so the text does not shift between the two
        // states.
        setupButton.visibility = View.INVISIBLE
    }

    companion object {

        /**
         * The delegate is set only here. An instance built any other way has a null delegate, and
         * every callback is skipped.
         */
        fun create(delegate: Delegate): DashboardEmptyFragment {
            val fragment = DashboardEmptyFragment()
            fragment.delegate = delegate
            return fragment
        }
    }
}
