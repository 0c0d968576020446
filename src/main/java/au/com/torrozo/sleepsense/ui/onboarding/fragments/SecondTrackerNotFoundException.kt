package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * A second tracker not found, handled by any OnboardingException catch.
 */
class SecondTrackerNotFoundException : OnboardingException() {
}
