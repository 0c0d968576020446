package au.com.torrozo.sleepsense.ui.onboarding.views

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.ErrorOverlayCallbacks

/**
 * Shows what went wrong on an onboarding page, with buttons to skip the step, close the overlay,
 * or open the troubleshooting page given by troubleshootTitleRes and troubleshootURLRes.
 */
class ErrorOverlayView(context: Context) : BaseOnboardingOverlay(context) {
    override val resLayoutId: Int get() = R.layout.view_error_overlay

    var troubleshootTitleRes: Int = 0
    var troubleshootURLRes: Int = 0

    val titleTextView: TextView get() = findViewById<TextView>(R.id.titleTextView)!!

    fun setOnErrorHandlingClickListener(callbacks: ErrorOverlayCallbacks) {
        findViewById<Button>(R.id.overlayConfirmButton)!!.setOnClickListener { callbacks.onConfirm() }
        findViewById<Button>(R.id.overlayCancelButton)!!.setOnClickListener { callbacks.onCancel() }
        findViewById<Button>(R.id.overlayTroubleshootButton)!!.setOnClickListener {
            callbacks.onTroubleshoot(troubleshootTitleRes, troubleshootURLRes)
        }
    }

    /**
     * Shows the overlay in front of the page it covers.
     */
    fun attachTo(anchor: View) {
        visibility = View.VISIBLE
        bringToFront()
        anchor.invalidate()
    }

    fun hide() {
        visibility = View.INVISIBLE
    }
}
