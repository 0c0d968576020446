package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * No pump found, handled by any OnboardingException catch.
 */
class PumpNotFoundException : OnboardingException() {
}
