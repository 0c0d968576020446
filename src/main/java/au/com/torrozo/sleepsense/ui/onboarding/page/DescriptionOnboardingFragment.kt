/*
 * An onboarding page showing a title, an image and a description. setContent only stores the three
 * resource ids, and onViewCreated applies them after the base class has set up the title and
 * buttons, so setContent must be called before the view is created.
 */
package au.com.torrozo.sleepsense.ui.onboarding.page

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener

open class DescriptionOnboardingFragment(listener: OnboardingNavigationListener) : BaseOnboardingFragment(listener) {
    override val layoutResId: Int
        get() = R.layout.fragment_onboarding_desc

    private var imageResId: Int? = null
    /**
     * The non-null assertion throws if the layout lacks this id. requireView throws if there is no
     * view yet.
     */
    val imageView: ImageView get() = requireView().findViewById<ImageView>(R.id.imageView)!!
    private var descResId: Int? = null
    val descTextView: TextView get() = requireView().findViewById<TextView>(R.id.descTextView)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null ids, meaning setContent was never called, leave the layout's default image and text
        // in place.
        imageResId?.let { imageView.setImageResource(it) }
        descResId?.let { descTextView.text = getString(it) }
    }

    fun setContent(titleResId: Int, descResId: Int, imageResId: Int) {
        this.titleResId = titleResId
        this.descResId = descResId
        this.imageResId = imageResId
    }
}
