/*
 * Maps onboarding setup failures to an error overlay with a matching title, description and
 * troubleshooting link. An implementer supplies an anchor view and a RelativeLayout container.
 * attachOverlay builds a hidden, full-size ErrorOverlayView inside that container, while
 * showTroubleshoot writes to whatever view the overlay property returns. showErrorFor picks string
 * resources by exception type and passes them to showTroubleshoot. That method stores the
 * troubleshooting button and URL at once, then queues the text updates and the attachTo call on
 * the main thread. anchorView must be non-null both when attaching and when the queued work runs.
 */
package au.com.torrozo.sleepsense.ui.onboarding.views

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.device.GattCallback
import au.com.torrozo.sleepsense.ui.onboarding.fragments.PumpConnectionException
import au.com.torrozo.sleepsense.ui.onboarding.fragments.BaseNotFoundException
import au.com.torrozo.sleepsense.ui.onboarding.fragments.TrackerConnectionLostException
import au.com.torrozo.sleepsense.ui.onboarding.fragments.SecondTrackerNotFoundException
import au.com.torrozo.sleepsense.ui.onboarding.fragments.PumpNotFoundException
import au.com.torrozo.sleepsense.ui.onboarding.fragments.TrackerNotFoundException
import au.com.torrozo.sleepsense.ui.onboarding.fragments.SecondBaseNotFoundException
import au.com.torrozo.sleepsense.widgets.SSTextView

interface OnboardingOverlayHost {
    /**
     * The view that showTroubleshoot fills in and attaches; it is read on every call, so it must
     * already exist before an error is shown.
     */
    val overlay: ErrorOverlayView
    /**
     * Nullable, but attachOverlay and the posted block in showTroubleshoot both dereference it
     * with !!, so null here throws NullPointerException.
     */
    val anchorView: View?
    val container: RelativeLayout

    /**
     * Sizes the overlay to fill the container and starts it INVISIBLE so nothing shows until an
     * error is attached; it only returns the view and does not assign overlay.
     */
    fun attachOverlay(): ErrorOverlayView {
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The overlay is built with the anchor's context rather than the container's.
        val context = anchorView!!.context
        val overlay = ErrorOverlayView(context)
        overlay.layoutParams = layoutParams
        overlay.visibility = View.INVISIBLE
        container.addView(overlay)
        return overlay
    }

    /**
     * Each handled exception type selects a title, a description, a troubleshooting button label
     * and a help URL, all as string resource ids. For example, SecondTrackerNotFoundException uses
     * the tracker_not_found_two texts with the tracker button and tracker help URL. Any other
     * Throwable matches no branch and shows nothing.
     */
    fun showErrorFor(error: Throwable) {
        when(error) {
            is PumpNotFoundException -> showTroubleshoot(R.string.onboarding_error_title_pump_not_found, R.string.onboarding_error_desc_pump_not_found,
                R.string.settings_troubleshooting_mattress_button, R.string.pump_help_url)
            is PumpConnectionException -> showTroubleshoot(R.string.onboarding_error_title_pump_cant_connect, R.string.onboarding_error_desc_pump_cant_connect,
                R.string.settings_troubleshooting_mattress_button, R.string.pump_help_url)
            is TrackerNotFoundException -> showTroubleshoot(R.string.onboarding_error_title_tracker_not_found, R.string.onboarding_error_desc_tracker_not_found,
                R.string.settings_troubleshooting_tracker_button, R.string.tracker_help_url)
            is SecondTrackerNotFoundException -> showTroubleshoot(R.string.onboarding_error_title_tracker_not_found_two, R.string.onboarding_error_desc_tracker_not_found_two,
                R.string.settings_troubleshooting_tracker_button, R.string.tracker_help_url)
            is TrackerConnectionLostException -> showTroubleshoot(R.string.onboarding_error_title_tracker_lost_connection, R.string.onboarding_error_desc_tracker_lost_connection,
                R.string.settings_troubleshooting_tracker_button, R.string.tracker_help_url)
            is BaseNotFoundException -> showTroubleshoot(R.string.onboarding_error_title_base_not_found, R.string.onboarding_error_desc_base_not_found,
                R.string.settings_troubleshooting_base_button, R.string.base_help_url)
            is SecondBaseNotFoundException -> showTroubleshoot(R.string.onboarding_error_title_base_not_found_two, R.string.onboarding_error_desc_base_not_found_two,
                R.string.settings_troubleshooting_base_button, R.string.base_help_url)
            is GattCallback.ConnectionTimeoutException -> showTroubleshoot(R.string.onboarding_error_title_tracker_connection_timeout, R.string.onboarding_error_desc_tracker_connection_timeout,
                R.string.settings_troubleshooting_base_button, R.string.base_help_url)
        }
    }

    /**
     * All four arguments are string resource ids, not text.
     */
    fun showTroubleshoot(title: Int, desc: Int, troubleshootTitle: Int, troubleshootUrl: Int) {
        // These two fields are set right away on the caller's thread, before the posted block
        // runs.
        overlay.troubleshootTitleRes = troubleshootTitle
        overlay.troubleshootURLRes = troubleshootUrl

        // View changes must happen on the UI thread, so the text updates and attaching are queued
        // on the main looper; this call returns before they take effect.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            overlay.titleTextView.setText(title)
            // The description is looked up by id inside the overlay, and !! throws if the overlay
            // has no R.id.descTextView.
            overlay.findViewById<SSTextView>(R.id.descTextView)!!.setText(desc)
            // anchorView is read only when this block runs, so it must still be non-null then, not
            // just when showTroubleshoot was called.
            overlay.attachTo(anchorView!!)
        }
    }
}
