package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * Button callbacks of the error overlay; onTroubleshoot gets the troubleshooting title and URL.
 */
interface ErrorOverlayCallbacks {
    fun onConfirm()
    fun onTroubleshoot(titleResId: Int, urlResId: Int)
    fun onCancel()
}
