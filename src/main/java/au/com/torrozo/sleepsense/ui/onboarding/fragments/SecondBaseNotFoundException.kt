package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * A second base not found, handled by any OnboardingException catch.
 */
class SecondBaseNotFoundException : OnboardingException() {
}
