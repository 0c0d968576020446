package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * Callbacks for a fragment that edits a single integer value.
 */
interface FragmentCallbacks {
    fun onConfirm()
    fun onValueChanged(oldValue: Int, newValue: Int)
    fun onCancel()
}
