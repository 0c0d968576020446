/*
 * Open base for onboarding errors. It extends Throwable directly, so catch (e: Exception) does not
 * catch it.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments

open class OnboardingException : Throwable() {

}
