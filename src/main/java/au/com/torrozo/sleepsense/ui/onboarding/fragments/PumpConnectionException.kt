package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * A pump connection failure, handled by any OnboardingException catch.
 */
class PumpConnectionException : OnboardingException() {
}
