package au.com.torrozo.sleepsense.ui.onboarding.views

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * A number picker showing each value through a format such as "%d hours".
 */
class SSNumberPickerView(context: Context, attrs: AttributeSet?) : NumberPicker(context, attrs) {

    val selectedValue: Int get() = value

    fun setup(min: Int, max: Int, format: String, initial: Int) {
        minValue = min
        maxValue = max
        displayedValues = (min..max).map { String.format(format, it) }.toTypedArray()
        value = initial
    }
}
