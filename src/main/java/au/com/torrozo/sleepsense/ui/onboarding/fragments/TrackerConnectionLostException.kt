package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * A lost tracker connection, handled by any OnboardingException catch.
 */
class TrackerConnectionLostException : OnboardingException() {
}
