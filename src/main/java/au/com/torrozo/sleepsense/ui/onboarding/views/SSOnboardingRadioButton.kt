/*
 * Radio-style control that inflates a layout holding an image button, a label and a background
 * circle, and fills the image and label from XML attributes. The circle grows or shrinks whenever
 * the selected state changes. Click listeners set on this view are attached to the inner image
 * button, not to the layout itself.
 */
package au.com.torrozo.sleepsense.ui.onboarding.views

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import au.com.torrozo.sleepsense.R

import kotterknife.bindView

class SSOnboardingRadioButton : RelativeLayout {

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

    private fun setup(attrs: AttributeSet?) {
        // Inflating comes first because the bound views below are looked up in this layout on
        // first use.
        View.inflate(context, R.layout.onboarding_radio_button, this)

        attrs?.let { attr ->
            val a = context.theme.obtainStyledAttributes(attr, R.styleable.SSOnboardingRadioButton, 0, 0)
            val image = a.getResourceId(R.styleable.SSOnboardingRadioButton_radioButtonImage, R.drawable.ic_male_symbol_white)
            val text = a.getString(R.styleable.SSOnboardingRadioButton_radioButtonText)

            imageButton.setImageResource(image)
            textView.text = text
            a.recycle()
        }

        // The circle starts collapsed, matching an unselected control.
        circleView.scaleX = 0f
        circleView.scaleY = 0f
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        imageButton.isSelected = selected
        animateCircle()
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        imageButton.setOnClickListener(listener)
    }

    private fun animateCircle() {
        // This reads the state that super.setSelected just stored. For example, selecting scales
        // the circle from 0 to 1 over 200 ms.
        val scale = if (isSelected) 1f else 0f

        circleView
            .animate()
            .setDuration(200)
            .scaleY(scale)
            .scaleX(scale)
            .start()
    }

    val textView: TextView by bindView(R.id.textView)

    val imageButton: ImageButton by bindView(R.id.imageButton)

    val circleView: View by bindView(R.id.backgroundCircleView)
}
