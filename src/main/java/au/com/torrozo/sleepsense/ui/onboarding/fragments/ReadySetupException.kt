package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * A ready step failure, handled by any OnboardingException catch.
 */
class ReadySetupException : OnboardingException() {
}
