/*
 * Runs the onboarding screens by keeping a stack of steps next to the fragment back stack and
 * turning each step into a fragment added to fragmentContainer. onBack and onSkip ask the Flow for
 * the step after the current one, given the state of the top onboarding fragment, then push that
 * step and show its fragment with the state handed over. onNext pops one fragment back-stack entry
 * and one step together, so the step on top keeps matching the fragment on top. Loading overlays
 * go into the activity's fragment manager and are removed once they report loaded or dismissed. On
 * the completion screen the gathered state is saved to UserProfile and AnalyticsTracker before the
 * home activity starts.
 */
package au.com.torrozo.sleepsense.navigation

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.activities.HomeActivity
import au.com.torrozo.sleepsense.activities.SplashActivity
import au.com.torrozo.sleepsense.device.DeviceType
import au.com.torrozo.sleepsense.foreground.AnalyticsTracker
import au.com.torrozo.sleepsense.foreground.UserProfile
import au.com.torrozo.sleepsense.navigation.flow.OnboardingStep
import au.com.torrozo.sleepsense.navigation.flow.Flow
import au.com.torrozo.sleepsense.c.troubleshooting.HelpWebPresenter
import au.com.torrozo.sleepsense.navigation.troubleshooting.SplitBaseFragment
import au.com.torrozo.sleepsense.ui.onboarding.OnboardingState
import au.com.torrozo.sleepsense.ui.onboarding.appTour.AppTourFragment
import au.com.torrozo.sleepsense.ui.onboarding.appTour.StartOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.DebugPickerFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.LoadingFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.fragments.SetupCompletedFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.SetupNotCompletedFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.base.PickMattressFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.base.PickPumpSideFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.basesync.PickBaseFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.basesync.SyncFindBaseFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.AgeTrackerFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.BaseSyncOneFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.BaseSyncTwoFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.GenderFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.HeightFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.PickTrackerFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.SleepTargetFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.SleeperCountFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.SyncTrackerOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.TrackerDescriptionOneFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.TrackerDescriptionTwoFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.TrackerSetupOneFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.TrackerSetupTwoFragment
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.WeightFragment
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.utils.LinkedStack
import au.com.torrozo.sleepsense.utils.Stack
import au.com.torrozo.sleepsense.utils.getTopFragment

open class OnboardingNavigator(
    val fragmentManager: FragmentManager,
    val flow: Flow
) : Navigator, OnboardingNavigationListener {

    /**
     * Starts out holding the flow's first step, so currentStep has a value before anything is on
     * screen; showCurrentStep must then be called once to add the matching fragment. Each push
     * here is paired with a fragment added to the back stack, and each pop with popBackStack.
     */
    protected val stepStore: Stack<OnboardingStep> =
        LinkedStack<OnboardingStep>().apply {
            push(flow.start())
        }

    /**
     * Looked up again on every access, so it always reflects whatever fragment is on top of
     * fragmentManager at that moment.
     */
    val currentFragment: Fragment?
        get() = fragmentManager.getTopFragment()

    protected val currentStep: OnboardingStep
        get() = stepStore.peek()

    /**
     * Used for the first screen: it adds the fragment with no animations and no state hand-over.
     * The class simple name serves as both the fragment tag and the back-stack entry name.
     */
    override fun showCurrentStep() {
        createStepFragment(currentStep).let { fragment ->
            val tag = fragment::class.java.simpleName
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment, tag).addToBackStack(tag).commit()
        }
    }

    /**
     * True only when more than one back-stack entry exists; with just the first screen added the
     * count is 1, so the result is false.
     */
    override fun isReady() = fragmentManager.backStackEntryCount > 1

    /**
     * Does nothing when the back stack is empty, so the step stack keeps its top. popBackStack
     * runs later, but the step is popped at once, so currentStep changes before the fragment is
     * actually removed.
     */
    override fun onNext() {
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
            stepStore.pop()
        }
    }

    /**
     * The state comes from the top fragment only if it is a BaseOnboardingFragment, otherwise
     * null. A null result from flow.transition means no move: nothing is pushed or shown.
     */
    override fun onBack() {
        val state = when (val fragment = currentFragment) {
            is BaseOnboardingFragment -> fragment.state
            else -> null
        }

        flow.transition(currentStep, state)?.let { nextScreen ->
            stepStore.push(nextScreen)
            showScreen(createStepFragment(nextScreen))
        }
    }

    override fun onSkip() {
        val state = when (val fragment = currentFragment) {
            is BaseOnboardingFragment -> fragment.state
            else -> null
        }
        // SetupCompletedFragment saves the state and then opens home. SetupNotCompletedFragment
        // opens the splash screen without saving anything. Any other screen advances the same way
        // as onBack.
        when (currentFragment) {
            is SetupCompletedFragment -> {
                (currentFragment as BaseOnboardingFragment).state.trackOnboardingState().let{
                    launchHome()
                }
            }
            is SetupNotCompletedFragment -> launchSplash()
            else -> flow.transition(currentStep, state)?.let { nextScreen ->
                stepStore.push(nextScreen)
                showScreen(createStepFragment(nextScreen))
            }
        }
    }

    /**
     * The overlay is not put on the back stack, so isReady does not count it and onNext does not
     * pop it. Its tag is the full class name, which showLoading and hideLoading use to find it
     * again. If there is no current fragment or activity, nothing is shown.
     */
    override fun showLoadingOverlay(titleResId: Int) {
        val fragment = LoadingFragment(titleResId, R.string.connected)
        // Copies the current screen's background so the overlay is drawn over the same backdrop.
        fragment.setBackgroundDrawable(currentFragment?.view?.background)
        activityFragmentManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.alpha_loading_enter, R.anim.alpha_loading_exit)
            ?.add(R.id.fragmentContainer, fragment, fragment::class.java.name)
            ?.commit()
    }

    override fun showLoading(completion: () -> Unit) {
        // Posted to the main looper so the lookup runs after any pending transaction from
        // showLoadingOverlay.
        Handler(Looper.getMainLooper()).post {
            // If no LoadingFragment is found under that tag, or the fragment has another type,
            // completion is never called.
            activityFragmentManager?.findFragmentByTag(LoadingFragment::class.java.name)?.let { fragment ->
                (fragment as? LoadingFragment)?.let { loading ->
                    loading.onLoaded {
                        activityFragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.alpha_loading_enter, R.anim.alpha_loading_exit)?.remove(loading)?.commit()
                        // Waits onboarding_loading_anim_duration milliseconds before completion,
                        // or 20 ms when the current fragment or its resources are missing, so the
                        // overlay's exit animation can play first.
                        Handler(Looper.getMainLooper()).postDelayed(
                            { completion() },
                            currentFragment?.resources?.getInteger(R.integer.onboarding_loading_anim_duration)
                                ?.toLong() ?: 20L
                        )
                    }
                }
            }
        }
    }

    /**
     * Posted to the main looper, as in showLoading, before it looks up the overlay.
     */
    override fun hideLoading(completion: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            activityFragmentManager?.findFragmentByTag(LoadingFragment::class.java.name)?.let { fragment ->
                (fragment as? LoadingFragment)?.let { loading ->
                    loading.onDismissed {
                        activityFragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.alpha_loading_enter, R.anim.alpha_loading_exit)?.remove(loading)?.commit()
                        // Unlike showLoading, completion runs straight after the remove is
                        // committed, with no delay.
                        completion()
                    }
                }

            }
        }
    }

    override fun showTroubleshooting(titleResId: Int, urlResId: Int) {
        // The step is pushed before the presenter shows its screen, so the step stack and the
        // fragment back stack stay the same depth.
        stepStore.push(OnboardingStep.TROUBLESHOOT_WEBVIEW)
        HelpWebPresenter(
            fragmentManager,
            urlResId,
            titleResId,
            object : HelpWebPresenter.HelpDelegate {
                override fun reset() {
                    // onNext pops one back-stack entry and removes TROUBLESHOOT_WEBVIEW from the
                    // step stack.
                    onNext()
                }
            }
        ).showCurrentStep()
    }

    /**
     * If the top fragment is not a BaseOnboardingFragment, the new fragment keeps the state it was
     * built with.
     */
    private fun showScreen(fragment: BaseOnboardingFragment) {
        // Hand a copy of the current step's state over to the next step
        if (currentFragment is BaseOnboardingFragment)
            fragment.state = (currentFragment as BaseOnboardingFragment).state.copy()
        replaceFragment(fragment)
    }

    private fun replaceFragment(fragment: Fragment) {
        // The first two animations play when this screen is added and the last two when it is
        // popped, as onNext does. The fragment is added, not replaced, so the previous screen
        // stays under it.
        fragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .add(R.id.fragmentContainer, fragment, fragment::class.java.simpleName)
            .addToBackStack(fragment::class.java.simpleName)
            .commit()
    }

    /**
     * PICK_MATTRESS and every step not listed, including TROUBLESHOOT_WEBVIEW, map to
     * PickMattressFragment.
     */
    protected fun createStepFragment(step: OnboardingStep): BaseOnboardingFragment {
        // Each fragment is built with this navigator as its constructor argument.
        return when (step) {
            OnboardingStep.DEBUG_PICKER -> DebugPickerFragment(this)
            OnboardingStep.APP_TOUR -> AppTourFragment(
                this
            )
            OnboardingStep.READY_TO_START -> StartOnboardingFragment(
                this
            )

            OnboardingStep.PICK_MATTRESS -> PickMattressFragment(
                this
            )
            OnboardingStep.PICK_TRACKER_AGAIN -> TrackerConnectFragment(
                this
            )
            OnboardingStep.PICK_PUMP_SIDE -> PickPumpSideFragment(
                this
            )
            OnboardingStep.PICK_TRACKER -> PickTrackerFragment(
                this
            )
            OnboardingStep.PICK_BASE -> PickBaseFragment(
                this
            )
            OnboardingStep.PICK_BASE_HAS_SPLIT -> SplitBaseFragment(
                this
            )
            OnboardingStep.TRACKER_SETUP_1 -> TrackerSetupOneFragment(
                this
            )
            OnboardingStep.TRACKER_SETUP_2 -> TrackerSetupTwoFragment(
                this
            )
            OnboardingStep.HEIGHT_SELECT -> HeightFragment(
                this
            )
            OnboardingStep.WEIGHT_SELECT -> WeightFragment(
                this
            )
            OnboardingStep.GENDER_SELECT -> GenderFragment(
                this
            )
            OnboardingStep.AGE_SELECT -> AgeTrackerFragment(
                this
            )
            OnboardingStep.SLEEP_TARGET_SELECT -> SleepTargetFragment(
                this
            )
            OnboardingStep.NUMBER_USERS_SELECT -> SleeperCountFragment(
                this
            )
            OnboardingStep.TRACKER_DESC_1 -> TrackerDescriptionOneFragment(
                this
            )
            OnboardingStep.TRACKER_DESC_2 -> TrackerDescriptionTwoFragment(
                this
            )
            OnboardingStep.FIND_AND_SYNC_BASE -> SyncFindBaseFragment(
                this
            )
            OnboardingStep.BASE_SYNC_DESC_1 -> BaseSyncOneFragment(
                this
            )
            OnboardingStep.BASE_SYNC_DESC_2 -> BaseSyncTwoFragment(
                this
            )
            OnboardingStep.SYNC_TRACKER -> SyncTrackerOnboardingFragment(
                this
            )
            OnboardingStep.ALL_DONE -> SetupCompletedFragment(
                this
            )
            OnboardingStep.NOT_SURE -> SetupNotCompletedFragment(
                this
            )
            else -> PickMattressFragment(
                this
            )
        }
    }

    /**
     * Does nothing when the state is null. Otherwise it writes every field into UserProfile first,
     * and the analytics block below then reads several of those values back from the profile.
     */
    protected open fun OnboardingState?.trackOnboardingState() {
        if (this != null) {
            UserProfile.getInstance().let { profile ->
                if (mattressLine != null && currentFragment != null) {
                    // The base name comes from the mattress line's string resource and needs the
                    // current fragment's context. Without a mattress line or a current fragment,
                    // the name is set to null.
                    profile.setBaseName(currentFragment!!.requireContext().getString(mattressLine!!.nameResId))
                } else {
                    profile.setBaseName(null)
                }
                selectedPump.let { pump ->
                    profile.setPumpAddress(pump?.address)
                    // Each device missing from the state also gets clearDevice with -1, and the
                    // same pattern repeats for base and tracker.
                    if (pump == null) profile.clearDevice(DeviceType.PUMP, -1)
                }
                selectedBase.let { base ->
                    profile.setBaseAddress(base?.address)
                    if (base == null) profile.clearDevice(DeviceType.BASE, -1)
                }
                selectedTracker.let { tracker ->
                    profile.setTrackerAddress(tracker?.address)
                    if (tracker == null) profile.clearDevice(DeviceType.TRACKER, -1)
                }
                // Stored as the pump side's toString; null stays null.
                profile.setPumpSide(pumpSide?.toString())
                profile.setHeightInCm(heightInCm)
                profile.setWeightInKg(weightInKg)
                profile.setGender(
                    isMale?.let {
                        // true gives "male", false gives "female", and null passes null through.
                        if (isMale!!) "male" else "female"
                    }
                )

                profile.setAge(age?.toString())
                // A missing sleep target falls back to 8.
                profile.setSleepTarget(sleepTarget?.toFloat() ?: 8f)
                profile.setNumberOfPeopleInBed(numberOfPeopleInBed)

                // The connected flags come straight from the state, while the other values are
                // read back from the profile and reported only when the profile returns them
                // non-null. send is called last, after all values are set.
                AnalyticsTracker.getInstance().let { tracker ->
                    tracker.setPumpConnected(selectedPump != null)
                    tracker.setBaseConnected(selectedBase != null)
                    tracker.setTrackerConnected(selectedTracker != null)
                    profile.trackerAddress?.run { tracker.setTrackerAddress(this) }
                    profile.baseAddress?.run { tracker.setBaseAddress(this) }
                    profile.heightInCm?.run { tracker.setHeight(this.toString()) }
                    profile.weightInKg?.run { tracker.setWeight(this.toString()) }
                    profile.pumpSide?.run { tracker.setPumpSide(this) }
                    profile.pumpAddress.run { tracker.setPumpAddress(profile.pumpAddress) }
                    profile.numberOfPeopleInBed?.run { tracker.setSleepers(this.toString()) }
                    tracker.send()
                }
            }
        }
    }


    private fun launchHome() {
        currentFragment?.activity?.let {
            // FLAG_ACTIVITY_CLEAR_TOP is set and the current activity is finished, so onboarding
            // is closed once home starts. Without a current fragment or activity, nothing happens.
            val intent = Intent(it, HomeActivity::class.java);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.startActivity(intent);
            it.finish();
        }
    }

    private fun launchSplash() {
        currentFragment?.activity?.let {
            // Same steps as launchHome, but the splash activity is started instead.
            val intent = Intent(it, SplashActivity::class.java);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.startActivity(intent);
            it.finish();
        }
    }

    /**
     * Null when there is no current fragment or it is not attached to an activity, and every call
     * that uses it then does nothing.
     */
    private val activityFragmentManager: FragmentManager?
        get() = currentFragment?.activity?.supportFragmentManager

}
