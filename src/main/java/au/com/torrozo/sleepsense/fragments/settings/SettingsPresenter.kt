/*
 * Acts as the settings navigator and as the listener of each settings screen it creates, passing
 * itself to each one. Plain screens replace the content of navFragment's child fragment manager.
 * Longer flows (web pages, troubleshooting, profile edits, device picking) are pushed onto
 * flowStack and asked to show their current step. reset and onFlowDone pop the top flow, and
 * device picking keeps the hosting HomeActivity in tracking mode while its flow is open.
 */
package au.com.torrozo.sleepsense.fragments.settings

import android.support.v4.app.FragmentManager
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.activities.HomeActivity
import au.com.torrozo.sleepsense.c.troubleshooting.HelpWebPresenter
import au.com.torrozo.sleepsense.c.troubleshooting.TroubleshootingMenu
import au.com.torrozo.sleepsense.device.DeviceType
import au.com.torrozo.sleepsense.foreground.UserProfile
import au.com.torrozo.sleepsense.fragments.settings.myDevices.MyDeviceSettingsFragment
import au.com.torrozo.sleepsense.navigation.DevicePickFlow
import au.com.torrozo.sleepsense.navigation.Navigator
import au.com.torrozo.sleepsense.navigation.ProfileFlow
import au.com.torrozo.sleepsense.navigation.flow.OnboardingStep
import au.com.torrozo.sleepsense.utils.LinkedStack
import au.com.torrozo.sleepsense.utils.newStack
import au.com.torrozo.sleepsense.utils.replaceFragment

/**
 * Shows the settings screens inside navFragment's child fragments, starting from the More list,
 * and keeps a stack of the flows and menus started from them.
 */
class SettingsPresenter : Navigator,
    MoreSettingsFragment.MoreSettingsListener,
    SupportSettingsFragment.SupportSettingsListener,
    MyProfileSettingsFragment.ProfileEditListener,
    MyDeviceSettingsFragment.SettingsActions,
    ContactUsSettingsFragment.WebViewOpenListener,
    DevicePickFlow.DeviceFlowCallback,
    ProfileFlow.ProfileFlowCallback,
    HelpWebPresenter.HelpDelegate {

    /**
     * Open flows, newest on top; push adds one and the done callbacks remove it.
     */
    private val flowStack: LinkedStack<Navigator> = newStack()

    /**
     * Container whose child fragment manager hosts the settings screens; it is created with this
     * presenter at construction.
     */
    val navFragment: SettingsContainerFragment = SettingsContainerFragment.newInstance(this)

    /**
     * Looked up from navFragment on each use rather than stored.
     */
    private val childFragmentManager: FragmentManager
        get() = navFragment.childFragmentManager

    override fun showCurrentStep() {
        // The More list is the root settings screen.
        childFragmentManager.replaceFragment(MoreSettingsFragment.newInstance(this))
    }

    override fun reset() {
        // With no flow open, only the fragment back stack is popped, so reset also works as a
        // plain back step.
        if (!flowStack.isEmpty()) {
            flowStack.pop()
        }
        childFragmentManager.popBackStack()
    }

    private fun push(navigator: Navigator) {
        // Pushed before showing, so the flow is already on top when its first step appears.
        flowStack.push(navigator)
        navigator.showCurrentStep()
    }

    private fun showWebPage(urlResId: Int, titleResId: Int) {
        // Each web page opens as its own HelpWebPresenter flow, with this presenter as its
        // delegate.
        push(HelpWebPresenter(childFragmentManager, urlResId, titleResId, this))
    }

    //region More
    override fun showMyDevices() = childFragmentManager.replaceFragment(MyDeviceSettingsFragment.newInstance(this))

    override fun showMyProfile() = childFragmentManager.replaceFragment(MyProfileSettingsFragment.newInstance(this))

    override fun showSupport() = childFragmentManager.replaceFragment(SupportSettingsFragment.newInstance(this))

    override fun showSixWeeksChallenge() = showWebPage(R.string.six_weeks_challenge_url, R.string.settings_six_weeks_sleep_challenge_button)

    override fun showPrivacyPolicy() = showWebPage(R.string.privacy_policy_url, R.string.settings_privacy_policy_button)

    override fun showTermsOfService() = showWebPage(R.string.terms_of_service_url, R.string.settings_terms_of_service_button)
    //endregion

    //region Support (no row offers the FAQ or an app update)
    override fun showFaq() {}

    override fun showUpdateApp() {}

    override fun showTroubleshooting() = push(TroubleshootingMenu(childFragmentManager))

    override fun showSendFeedback() = childFragmentManager.replaceFragment(SendFeedbackSettingsFragment.newInstance())

    override fun showContactUs() = childFragmentManager.replaceFragment(ContactUsSettingsFragment.newInstance(this))

    override fun onWebViewRequested() = showWebPage(R.string.contact_us_url, R.string.settings_support_contact_us)
    //endregion

    //region My profile
    override fun onEditSleepTarget() = editProfile(OnboardingStep.SLEEP_TARGET_SELECT)

    override fun onEditWeight() = editProfile(OnboardingStep.WEIGHT_SELECT)

    override fun onEditHeight() = editProfile(OnboardingStep.HEIGHT_SELECT)

    override fun onEditAge() = editProfile(OnboardingStep.AGE_SELECT)

    override fun onEditGender() = editProfile(OnboardingStep.GENDER_SELECT)

    /**
     * Reuses the onboarding step screens and starts the profile flow at the chosen step; for
     * example, onEditWeight starts at WEIGHT_SELECT.
     */
    private fun editProfile(step: OnboardingStep) = push(ProfileFlow.createProfileFlow(childFragmentManager, step, this))

    /**
     * Pops the profile flow and one back-stack entry.
     */
    override fun onProfileDone() = reset()
    //endregion

    //region My devices
    override fun onConfirm() {
        // Pops one back-stack entry and leaves flowStack untouched.
        childFragmentManager.popBackStack()
    }

    override fun onPumpSelected() = pickDevice(DevicePickFlow.createPumpFlow(childFragmentManager, this))

    override fun onBaseSelected() = pickDevice(DevicePickFlow.createBaseFlow(childFragmentManager, this))

    override fun onTrackerSelected() = pickDevice(DevicePickFlow.createTrackerFlow(childFragmentManager, this))

    override fun onResetAllSelected() {
        // Clears each DeviceType in the shared profile, passing -1L for every one.
        DeviceType.values().forEach { UserProfile.getInstance().clearDevice(it, -1L) }
        // Shown again so the rows read the cleared profile.
        childFragmentManager.popBackStack()
        showMyDevices()
    }

    private fun pickDevice(flow: DevicePickFlow) {
        (childFragmentManager.fragments.last().activity as? HomeActivity)?.enterTrackingMode()
        push(flow)
    }

    override fun onFlowDone() {
        (flowStack.pop() as? DevicePickFlow)?.popAllSteps()
        (childFragmentManager.fragments.last().activity as? HomeActivity)?.exitTrackingMode()
    }
    //endregion
}
