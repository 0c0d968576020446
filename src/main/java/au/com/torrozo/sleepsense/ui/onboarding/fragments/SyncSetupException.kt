package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * A sync setup failure, handled by any OnboardingException catch.
 */
class SyncSetupException : OnboardingException() {
}
