/*
 * Onboarding error type with no fields; catchers tell it apart by class.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments

class BaseNotFoundException : OnboardingException() {
}
