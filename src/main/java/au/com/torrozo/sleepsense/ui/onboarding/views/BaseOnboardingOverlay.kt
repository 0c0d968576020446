package au.com.torrozo.sleepsense.ui.onboarding.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * An overlay over an onboarding page, its content inflated from resLayoutId (which subclasses
 * give as a getter, as it is read during construction).
 */
abstract class BaseOnboardingOverlay(context: Context) : FrameLayout(context) {
    abstract val resLayoutId: Int

    init {
        View.inflate(context, resLayoutId, this)
    }
}
