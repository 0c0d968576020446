package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * A tracker setup failure, handled by any OnboardingException catch.
 */
class TrackerSetupException : OnboardingException() {
}
