package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * A profile setup failure, handled by any OnboardingException catch.
 */
class ProfileSetupException : OnboardingException() {
}
