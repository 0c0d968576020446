/*
 * Two-option toggle built from two SSOnboardingRadioButton children. Every constructor routes into
 * setup, which inflates the child layout, applies the optional icon and text attributes, selects
 * the left option and wires the click handlers. Each click handler flips both buttons together, so
 * one side stays chosen. isLeftSelected reports the current choice.
 */
package au.com.torrozo.sleepsense.ui.onboarding.views

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.RelativeLayout
import au.com.torrozo.sleepsense.R
import kotterknife.bindView

class SSOnboardingRadioControl : RelativeLayout {

    /**
     * kotterknife resolves these lazily on first access, so they work only after setup has
     * inflated the layout.
     */
    val leftButton: SSOnboardingRadioButton by bindView(R.id.leftButton)
    val rightButton: SSOnboardingRadioButton by bindView(R.id.rightButton)

    constructor(context: Context) : super(context) {
        setup(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        setup(attrs)
    }

    val isLeftSelected: Boolean
        get() = leftButton.isSelected

    private fun setup(attrs: AttributeSet?) {
        // Inflation has to come first, because the attribute code and listeners below touch
        // leftButton and rightButton.
        inflate(context, R.layout.onboarding_radio_control, this)

        // Construction from code passes null attrs, which leaves the buttons as the layout defines
        // them.
        if (attrs != null) {
            val styledAttrs = context.theme.obtainStyledAttributes(attrs, R.styleable.SSOnboardingRadioControl, 0, 0)

            // A missing icon attribute falls back to ic_male_symbol_white on either side, and a
            // missing text attribute gives null text.
            val leftIcon = styledAttrs.getResourceId(R.styleable.SSOnboardingRadioControl_leftIcon, R.drawable.ic_male_symbol_white)
            val leftText = styledAttrs.getString(R.styleable.SSOnboardingRadioControl_leftText)
            val rightIcon = styledAttrs.getResourceId(R.styleable.SSOnboardingRadioControl_rightIcon, R.drawable.ic_male_symbol_white)
            val rightText = styledAttrs.getString(R.styleable.SSOnboardingRadioControl_rightText)

            leftButton.imageButton.setImageResource(leftIcon)
            leftButton.textView.text = leftText

            rightButton.imageButton.setImageResource(rightIcon)
            rightButton.textView.text = rightText
        }

        // Left starts out chosen, so isLeftSelected is true until the user taps the right button.
        leftButton.isSelected = true

        // Tapping the side that is already selected does nothing. Tapping the other side flips
        // both: left on and right off becomes left off and right on.
        leftButton.setOnClickListener { if (!leftButton.isSelected) toggleSelection() }
        rightButton.setOnClickListener { if (!rightButton.isSelected) toggleSelection() }
    }

    /**
     * Flips both states instead of setting them, so it relies on the two states being opposite
     * beforehand.
     */
    private fun toggleSelection() {
        leftButton.isSelected = !leftButton.isSelected
        rightButton.isSelected = !rightButton.isSelected
    }
}
