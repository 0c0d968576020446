/*
 * onCreateView reads the background once, so setBackgroundDrawable only takes effect if called
 * before the view is created. onLoaded swaps in the done title and then runs its callback.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import au.com.torrozo.sleepsense.R

/**
 * Covers a page while it works, titled with what it is doing; shows the done title when the work
 * has finished.
 */
class LoadingFragment(private val titleResId: Int, private val doneTitleResId: Int) : Fragment() {

    private var background: Drawable? = null

    fun setBackgroundDrawable(drawable: Drawable?) {
        // Makes a new drawable from the constant state, so this view does not share drawable state
        // with the caller's. The background is null when the drawable or its constant state is
        // missing.
        background = drawable?.constantState?.newDrawable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_loading, container, false)
        view.background = background
        view.findViewById<TextView>(R.id.loadingTextView)!!.setText(titleResId)
        return view
    }

    fun onLoaded(callback: () -> Unit) {
        // Before the view exists, the text change is skipped, but the callback still runs.
        view?.findViewById<TextView>(R.id.loadingTextView)?.setText(doneTitleResId)
        callback()
    }

    fun onDismissed(callback: () -> Unit) = callback()
}
