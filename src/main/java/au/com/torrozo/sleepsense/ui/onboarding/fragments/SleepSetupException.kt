package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * A sleep setup failure, handled by any OnboardingException catch.
 */
class SleepSetupException : OnboardingException() {
}
