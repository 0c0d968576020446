/*
 * An onboarding page that lists answer buttons in a RecyclerView and passes the tapped position to
 * the onQuestionSelected hook. Subclasses supply the questions through setTitleAndQuestions before
 * the view exists. onViewCreated then builds the adapter from that list, links the shadow image to
 * scrolling and connects the error overlay. The page also acts as an OnboardingOverlayHost,
 * exposing its container and root view to the overlay.
 */
package au.com.torrozo.sleepsense.ui.onboarding.page

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.ErrorOverlayCallbacks
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.views.OnboardingOverlayHost
import au.com.torrozo.sleepsense.ui.onboarding.views.ErrorOverlayView
import au.com.torrozo.sleepsense.utils.dpToPx

abstract class QuestionsOnboardingFragment(listener: OnboardingNavigationListener) : BaseOnboardingFragment(listener), OnboardingOverlayHost {

    override val layoutResId: Int get() = R.layout.fragment_onboarding_questions
    val recyclerView: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
    /**
     * The container and anchorView getters let the overlay host find where to place the overlay.
     * Both depend on the view, so they only work while the view exists.
     */
    override val container: RelativeLayout get() = requireView().findViewById<RelativeLayout>(R.id.containerView)!!
    override val anchorView: View? get() = view
    val shadowView: ImageView get() = requireView().findViewById<ImageView>(R.id.shadowImage)!!

    private lateinit var layoutManager: LinearLayoutManager
    private var adapter: QuestionAdapter? = null
    /**
     * This is built on first access, which is in onViewCreated, so the view already exists when
     * attachOverlay runs.
     */
    override val overlay: ErrorOverlayView by lazy { attachOverlay() }

    class QuestionAdapter(private var items: List<QuestionItem>) : RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder>() {
        var selectionListener: QuestionClickListener? = null
        interface QuestionClickListener {
            fun onQuestionClick(position: Int)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
            // The view type is the layout resource to inflate
            val view = LayoutInflater.from(parent!!.context).inflate(viewType, parent, false)
            return QuestionViewHolder(view)
        }

        override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
            holder?.button?.text = items[position].title
            // The position is the one captured at bind time, and it is what reaches
            // onQuestionSelected.
            holder?.button?.setOnClickListener { selectionListener?.onQuestionClick(position) }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            // A text-only item uses the text layout and any other item uses the regular question
            // layout. Both layouts must contain a Button with the id button, or the view holder
            // throws.
            return if (items[position].textOnly) R.layout.item_onboarding_question_text else R.layout.item_onboarding_question
        }

        class QuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val button: Button get() = itemView.findViewById<Button>(R.id.button)!!
        }
    }

    class QuestionItem(val title: String, val textOnly: Boolean = false)

    /**
     * This starts empty, so a page that never calls setTitleAndQuestions shows no rows and gets
     * the extra top margin.
     */
    var questions: List<QuestionItem> = mutableListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager

        /**
         * The adapter keeps the list it receives here. Assigning questions after this point does
         * not change the rows shown.
         */
        adapter = QuestionAdapter(questions)
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(ShadowScrollListener(shadowView))

        adapter?.selectionListener = object : QuestionAdapter.QuestionClickListener {
            override fun onQuestionClick(position: Int) {
                onQuestionSelected(position)
            }
        }
        /**
         * Confirming the error overlay hides it and skips the page; cancelling only hides it;
         * troubleshoot requests go straight to the listener.
         */
        overlay.setOnErrorHandlingClickListener(object : ErrorOverlayCallbacks{
            override fun onTroubleshoot(titleResId: Int, urlResId: Int) {
                listener.showTroubleshooting(titleResId, urlResId)
            }

            override fun onConfirm() {
                overlay.hide()
                onSkip()
            }

            override fun onCancel() {
                overlay.hide()
            }
        })
        // Short lists get an extra top margin
        if (questions.size <= 2) {
            adjustLayoutForFewItems()
        }
    }

    /**
     * This is a no-op by default. Subclasses override it to react to a tapped row.
     */
    open fun onQuestionSelected(position: Int) {

    }

    fun setTitleAndQuestions(titleResId: Int, vararg questionResIds: Int) {
        this.titleResId = titleResId
        // getString needs the fragment to be attached, so this must be called after attachment and
        // before onViewCreated. Each id becomes a regular, non-text-only item.
        this.questions = questionResIds.map { QuestionItem(getString(it)) }
    }

    private fun adjustLayoutForFewItems() {
        val params = recyclerView.layoutParams as RelativeLayout.LayoutParams
        // Only the top margin is replaced, with the dpToPx value for 70, and the left, right and
        // bottom margins are kept. The params are assigned back so that the layout picks up the
        // change.
        params.setMargins(params.leftMargin, requireContext().dpToPx(70).toInt(), params.rightMargin, params.bottomMargin)
        recyclerView.layoutParams = params
    }
}
