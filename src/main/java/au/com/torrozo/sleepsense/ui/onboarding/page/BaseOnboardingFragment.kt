/*
 * Base class for the onboarding pages: it inflates the layout that each subclass names and paints
 * a two-colour vertical gradient behind it. It also wires the back, continue and skip buttons to
 * overridable handlers that forward to the shared OnboardingNavigationListener. Title, theme and
 * state are plain fields, so the page's owner must set them before the view is created. The view
 * is then read in onViewCreated, and any button labels come from the fragment arguments.
 */
package au.com.torrozo.sleepsense.ui.onboarding.page

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.fragments.RxLifecycleFragment
import au.com.torrozo.sleepsense.ui.onboarding.OnboardingState
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener

abstract class BaseOnboardingFragment(val listener: OnboardingNavigationListener) : RxLifecycleFragment() {
    var titleResId: Int? = null
    /**
     * The view is looked up again on each access, so this and the other button getters return null
     * before the view exists or after it is destroyed.
     */
    val titleTextView: TextView? get() = view?.findViewById(R.id.titleTextView)
    val backButton: ImageButton? get() = view?.findViewById(R.id.backButton)
    val continueButton: Button? get() = view?.findViewById(R.id.continueButton)
    val skipButton: Button? get() = view?.findViewById(R.id.skipButton)
    enum class GradientTheme(val topColor: Int, val bottomColor: Int) {
        MATTRESS(R.color.onboarding_gradient_1_top, R.color.onboarding_gradient_1_bottom),
        TRACKER(R.color.onboarding_gradient_2_top, R.color.onboarding_gradient_2_bottom),
        BASE(R.color.onboarding_gradient_3_top, R.color.onboarding_gradient_3_bottom)
    }
    /**
     * This is read only in applyGradientBackground, so changing it after onViewCreated has no
     * effect until the view is created again.
     */
    var theme: GradientTheme = GradientTheme.MATTRESS
    var state: OnboardingState = OnboardingState()
    abstract val layoutResId: Int

    /**
     * The view is not attached to the container here, because the fragment manager adds it itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutResId, container, false)
    }

    /**
     * Support 28's Fragment has no requireView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyGradientBackground()
        // titleResId is only applied here, so setters such as setContent or setPicker must run
        // before the view is created.
        titleResId?.let { titleTextView?.text = getString(it) }
        // When the listener is ready, the back button fades to full opacity over 500 ms. Otherwise
        // it is removed from the layout, so it also takes no space.
        if (listener.isReady()) {
            backButton?.animate()?.alpha(1f)?.setDuration(500)?.start()
        } else {
            backButton?.visibility = View.GONE
        }
        backButton?.setOnClickListener { onBack() }
        continueButton?.setOnClickListener { onContinue() }
        // Skip stays hidden but keeps its space. Subclasses such as PickerOnboardingFragment make
        // it visible.
        skipButton?.visibility = View.INVISIBLE
        skipButton?.setOnClickListener { onSkip() }
        // Button labels can be overridden through the fragment arguments
        arguments?.let { bundle ->
            continueButton?.setText(bundle.getInt("continueButton"))
            // Bundle.getInt returns 0 for a missing key, so both labels are set from the bundle
            // whenever any arguments exist.
            skipButton?.setText(bundle.getInt("skipButton"))
        }
    }

    // The navigators move forward, finishing at the last step, in onSkip; go back one step in
    // onNext; and pass a step in onBack. So Continue, Back and Skip call them in that order.
    open fun onSkip() = listener.onBack()
    open fun onBack() = listener.onNext()
    open fun onContinue() = listener.onSkip()
    open fun showLoadingOverlay(titleResId: Int) = listener.showLoadingOverlay(titleResId)
    open fun animateIn(completion: () -> Unit) = listener.showLoading(completion)
    open fun animateOut(completion: () -> Unit) = listener.hideLoading(completion)
    /**
     * The back request always goes through onBack, so a subclass override applies here as well,
     * and it always reports true.
     */
    override fun popChildFragment(): Boolean { onBack(); return true }

    private fun applyGradientBackground() {
        // The theme holds colour resource ids. These are resolved to colour ints for the current
        // context, so a theme with top and bottom ids becomes a two-stop gradient from top to
        // bottom.
        val colors = listOf(theme.topColor, theme.bottomColor)
            .map { ContextCompat.getColor(requireContext(), it) }
            .toIntArray()
        val drawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        view?.background = drawable
    }
}
