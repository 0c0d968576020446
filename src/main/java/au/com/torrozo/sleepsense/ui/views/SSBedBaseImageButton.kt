/*
 * Shows an image that works as a press-and-hold button. The constructor inflates the layout into
 * this RelativeLayout and applies the optional bedBaseImage drawable. Touches on the image then go
 * through handleTouchEvent, which starts the pulse on ACTION_DOWN and stops it on up, cancel or
 * outside. While the image is held, the listener gets onPress once, then onPulse at once and every
 * 200 ms on the main thread.
 */
package au.com.torrozo.sleepsense.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import au.com.torrozo.sleepsense.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotterknife.bindView

@SuppressLint("ClickableViewAccessibility")
class SSBedBaseImageButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?  = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Non-null only while the image is held; stopPulse disposes it and clears it.
     */
    var mPulseTimerSubscription: Disposable? = null

    /**
     * When null, presses still update the pressed state but notify no one.
     */
    var mOnPressPulseListener: OnPressPulseListener? = null

    private val imageView: ImageView by bindView(R.id.bedBaseImageButton_imageView)

    private val button: Button by bindView(R.id.bedBaseImageButton_button)

    init {
        View.inflate(context, R.layout.layout_bed_base_image_button, this)

        val styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.SSBedBaseImageButton, 0, 0)
        val drawable = styleAttributes.getDrawable(R.styleable.SSBedBaseImageButton_bedBaseImage)
        drawable?.let { imageView.setImageDrawable(drawable) }
        // The drawable is read before recycle because the TypedArray must not be used afterwards.
        styleAttributes.recycle()

        imageView.setOnTouchListener { _, event -> handleTouchEvent(event) }
    }

    fun setOnPressPulseListener(onPressPulseListener: OnPressPulseListener) {
        this.mOnPressPulseListener = onPressPulseListener
    }

    private fun handleTouchEvent(event: MotionEvent?): Boolean {
        // The inner button sees every event, whatever this method returns.
        button.onTouchEvent(event)
        return when(event?.action) {
            android.view.MotionEvent.ACTION_DOWN -> {
                imageView.isPressed = true
                startPulse()
                // Returning true on down keeps the gesture's later events, such as up, coming
                // here; other actions like move return false.
                true
            }
            android.view.MotionEvent.ACTION_UP,
            android.view.MotionEvent.ACTION_CANCEL,
            android.view.MotionEvent.ACTION_OUTSIDE -> {
                imageView.isPressed = false
                stopPulse()
                true
            }
            else -> false
        }
    }

    private fun startPulse() {
        mOnPressPulseListener?.onPress(this) // Fires immediately on press
        mPulseTimerSubscription = AndroidSchedulers.mainThread().createWorker().schedulePeriodically(Runnable {
            mOnPressPulseListener?.onPulse(this) // Fires immediately and then every 200ms
        }, 0, 200, TimeUnit.MILLISECONDS)
    }

    private fun stopPulse() {
        mPulseTimerSubscription?.dispose()
        mPulseTimerSubscription = null
    }

    interface OnPressPulseListener {
        fun onPress(button: SSBedBaseImageButton)
        fun onPulse(button: SSBedBaseImageButton)
    }
}
