/*
 * Onboarding page that asks which side the pump is on: each of the two buttons writes its side
 * into state and then calls onContinue, so tapping either button both records the choice and moves
 * on.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.bluetooth.pump.PumpModels.PumpSide
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.widgets.SSButton

class PickPumpSideFragment(listener: OnboardingNavigationListener) :
    BaseOnboardingFragment(listener) {
    override val layoutResId: Int get() = R.layout.fragment_onboarding_pick_pump_side

    /**
     * These getters call findViewById on every access, and requireView throws when there is no
     * view, so they only work between onViewCreated and onDestroyView.
     */
    private val imageView: ImageView get() = requireView().findViewById<ImageView>(R.id.imageView)!!
    val leftButton: SSButton get() = requireView().findViewById<SSButton>(R.id.leftButton)!!
    val rightButton: SSButton get() = requireView().findViewById<SSButton>(R.id.rightButton)!!

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        
        leftButton.setOnClickListener {
            // user picked LEFT
            state.pumpSide = PumpSide.Left
            // The side is assigned before onContinue so the choice is already stored when the flow
            // advances.
            onContinue()
        }

        rightButton.setOnClickListener {
            // user picked RIGHT
            state.pumpSide = PumpSide.Right
            onContinue()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
