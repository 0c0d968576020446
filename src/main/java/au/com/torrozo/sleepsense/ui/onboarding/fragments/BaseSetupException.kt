package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * A base setup failure, handled by any OnboardingException catch.
 */
class BaseSetupException : OnboardingException() {
}
