package au.com.torrozo.sleepsense.navigation

/**
 * Navigates between steps by showing the fragment of the current step.
 */

interface Navigator {
    /**
     * Resets the navigator. Does nothing by default.
     */
    fun reset() {}

    /**
     * Show the corresponding fragment to the current step.
     */
    fun showCurrentStep()

}
