package au.com.torrozo.sleepsense.ui.onboarding.fragments

/**
 * No tracker found, handled by any OnboardingException catch.
 */
class TrackerNotFoundException : OnboardingException() {
}
