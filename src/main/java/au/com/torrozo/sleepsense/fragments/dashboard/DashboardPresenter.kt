package au.com.torrozo.sleepsense.fragments.dashboard

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentManager
import au.com.torrozo.sleepsense.activities.HomeActivity
import au.com.torrozo.sleepsense.activities.SleepTrackingActivity
import au.com.torrozo.sleepsense.foreground.AnalyticsTracker
import au.com.torrozo.sleepsense.foreground.UserProfile
import au.com.torrozo.sleepsense.device.DeviceType
import au.com.torrozo.sleepsense.fragments.DashboardFragment
import au.com.torrozo.sleepsense.fragments.settings.SettingsContainerFragment
import au.com.torrozo.sleepsense.navigation.DevicePickFlow
import au.com.torrozo.sleepsense.navigation.Navigator
import au.com.torrozo.sleepsense.utils.LinkedStack
import au.com.torrozo.sleepsense.utils.newStack
import au.com.torrozo.sleepsense.utils.replaceFragment

/**
 * Shows the dashboard inside navFragment's child fragments and keeps a stack of the flows started
 * from it.
 */
class DashboardPresenter : Navigator, DevicePickFlow.DeviceFlowCallback, DashboardEmptyFragment.Delegate {

    // vars
    private val flowStack: LinkedStack<Navigator> = newStack()

    // navigator parent implementation
    val navFragment: SettingsContainerFragment = SettingsContainerFragment.newInstance(this)

    private val childFragmentManager: FragmentManager
        get() = navFragment.childFragmentManager

    // navigator implementation
    override fun showCurrentStep() {
        // The full dashboard needs both a tracker and finished setup. Otherwise the empty fragment
        // picks its own state.
        if (UserProfile.getInstance().hasDevice(DeviceType.TRACKER) && UserProfile.getInstance().isSetupComplete()) {
            val dashFrag = DashboardFragment.newInstance()
            // No need to keep track of these fragments, they're on their own at this point.
            childFragmentManager.replaceFragment(dashFrag)
        } else {
            childFragmentManager.replaceFragment(DashboardEmptyFragment.create(this))
        }
    }

    override fun reset() {
        // Guarded because pop is only safe when a flow was pushed.
        if (!flowStack.isEmpty()) {
            flowStack.pop()
        }

        childFragmentManager.popBackStack()
    }

    //region DashboardEmptyFragment.Delegate implementation
    override fun onSetupTracker() {
        startTrackingFlow()
    }

    override fun onStartSleep(activity: Activity) {
        startSleepTracking(activity)
    }

    /**
     * The empty page leaves the back stack for the dashboard, so Back does not return to it.
     */
    override fun onSleepRecorded() {
        childFragmentManager.popBackStack()
        showCurrentStep()
    }
    //endregion

    //region DeviceFlowCallback implementation
    override fun onFlowDone() {
        val flow = flowStack.pop() as? DevicePickFlow
        flow?.popAllSteps()

        // Tracking mode ends even when the popped entry is not a DevicePickFlow.
        exitTrackingMode()
    }
    //endregion

    //region Flow kick starts
    private fun startSleepTracking(activity: Activity) {
        // Recorded before the activity starts, so the event is logged even if the launch fails.
        AnalyticsTracker.getInstance().trackSleepStarted()
        // sleeptracking activity has all it needs in the one activity
        activity.startActivity(Intent(activity, SleepTrackingActivity::class.java))
    }

    private fun startTrackingFlow() {
        // Runs before the flow adds its fragments. It needs at least one child fragment, since
        // last() throws on an empty list.
        enterTrackingMode()

        val tracker = DevicePickFlow.createTrackerFlow(this.childFragmentManager, this)
        // Pushed so that onFlowDone and reset can pop it later.
        flowStack.push(tracker)
        tracker.showCurrentStep()
    }
    //endregion

    //region Tracking mode
    private fun enterTrackingMode() {
        (childFragmentManager.fragments.last().activity as? HomeActivity)?.enterTrackingMode()
    }

    /**
     * Does nothing when the host activity is not a HomeActivity.
     */
    private fun exitTrackingMode() {
        (childFragmentManager.fragments.last().activity as? HomeActivity)?.exitTrackingMode()
    }
    //endregion
}
