/*
 * Shows each base found earlier as a two-sided card. The user can test a base, which flips the
 * card and asks that base to recover, and can then confirm or reject that it moved. Confirming
 * stores that base as the selected one, schedules a REST action to every base, and moves to the
 * next page after a delay. Rejecting flips the card back. The adapter only reports taps through
 * BaseActionListener; the fragment owns the animations, the device calls and the delayed work. A
 * shared Handler runs that work, and its callbacks are cleared when the view is destroyed.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.basesync

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.device.control.Action
import au.com.torrozo.sleepsense.device.control.PresetController
import au.com.torrozo.sleepsense.logging.LogHelper
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.page.ShadowScrollListener
import au.com.torrozo.sleepsense.widgets.SSTextView
import kotterknife.bindView

class SyncFindBaseFragment(listener: OnboardingNavigationListener):BaseOnboardingFragment(listener) {

    val recyclerView: RecyclerView by bindView(R.id.recyclerView)

    val descTextView: SSTextView by bindView(R.id.descTextView)

    val shadowView: ImageView by bindView(R.id.shadowImage)

    /**
     * Created in onViewCreated, so it is null until the view exists.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: BaseAdapter? = null
    /** Runs the delayed REST requests and the move to the next page; both end with the view. */
    private val handler = Handler()
    /** True from a tap on a base until the page moves on, so further taps are dropped. */
    private var baseTapped = false

    override val layoutResId: Int get() = R.layout.fragment_onboarding_ui_sync_find_base

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        titleResId = R.string.onboarding_base_ui_sync_to_find_your_base
        theme = GradientTheme.BASE
    }

    /**
     * The adapter gets its listener after being attached to the RecyclerView. This works because
     * click handlers read the listener only when tapped, not at bind time.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        descTextView.setText(R.string.onboarding_base_ui_sync_to_find_your_side)

        layoutManager = LinearLayoutManager(activity)

        recyclerView.run {
            layoutManager = this@SyncFindBaseFragment.layoutManager
        }

        // The adapter holds state.bases itself, so an adapter position is also an index into
        // state.bases for the listener callbacks.
        adapter = BaseAdapter(state.bases)

        recyclerView.run {
            adapter = this@SyncFindBaseFragment.adapter
            addOnScrollListener(ShadowScrollListener(shadowView))
        }

        adapter?.run {
            listener = object: BaseAdapter.BaseActionListener{
                // The adapter passes the test side as front and the moving side as back, so a
                // right flip reveals the question and starts the base moving.
                override fun onFlipRight(frontView: View, backView: View, position: Int) {
                    flipCards(frontView, backView, true)
                    recoverBase(position)
                }

                // Called with the moving side as front and the test side as back, turning the card
                // back to its test side without sending any action.
                override fun onFlipLeft(frontView: View, backView: View, position: Int) {
                    flipCards(frontView, backView, false)
                }

                override fun onBaseSelected(position: Int) {
                    if (baseTapped) return
                    baseTapped = true
                    // will be used to send REST signals to all bases
                    postRestRequests()

                    // State is set before the delayed move on, so the next page sees the chosen
                    // base.
                    state.selectedBase = state.bases[position]

                    showLoadingOverlay(R.string.onboarding_connecting_base)

                    // REST is posted at 1200 ms and the move on at 2000 ms, so the REST requests
                    // go out about 800 ms before the page changes.
                    handler.postDelayed({
                        baseTapped = false
                        animateIn {
                            onContinue()
                        }
                    }, 2000)
                }
            }

        }
    }

    override fun onDestroyView() {
        // Dropping every pending callback cancels both a scheduled REST batch and a scheduled move
        // on. The flag is reset so a rebuilt view accepts taps again.
        handler.removeCallbacksAndMessages(null)
        baseTapped = false
        super.onDestroyView()
    }

    /**
     * Failures are only printed; the subscription is bound to the lifecycle, so it is ended when
     * the fragment goes away.
     */
    private fun recoverBase(position: Int) {
        state.bases[position]
                .sendAction(Action.RECOVER)
                .compose(bindToLifecycle())
                .subscribe(
                        {
                            //do nothing here
                        },
                        { error -> error.printStackTrace() }
                )
    }

    /**
     * Sends REST to every base in the list, the selected one included, each with its own
     * subscription, so one failing base does not stop the others.
     */
    private fun postRestRequests() {
        handler.postDelayed({
            state.bases.forEach {
                it.sendAction(Action.REST)
                        .compose(bindToLifecycle())
                        .subscribe(
                                {
                                    //do nothing
                                },
                                { error ->
                                    LogHelper.logInfo("UPS")
                                    error.printStackTrace() })
            }
        }, 1200)
    }



    /**
     * Both animators start together. The back view is made visible as its in animation starts, and
     * the front view is hidden only when that animation ends, so during the flip both sides are on
     * screen.
     */
    fun flipCards(frontView: View, backView: View, isRight: Boolean) {
        val outAnimId = if (isRight) R.animator.card_flip_right_out else R.animator.card_flip_left_out
        val inAnimId = if (isRight) R.animator.card_flip_right_in else R.animator.card_flip_left_in

        val frontAnimator = AnimatorInflater.loadAnimator(context, outAnimId)
        val backAnimator = AnimatorInflater.loadAnimator(context, inAnimId)
        frontAnimator.setTarget(frontView)
        backAnimator.setTarget(backView)

        backAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                backView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animator: Animator) {
                frontView.visibility = View.GONE
            }

        })

        frontAnimator.start()
        backAnimator.start()
    }

    /**
     * Creates one card per base, in list order, and forwards button taps with the card's adapter
     * position to the listener.
     */
    class BaseAdapter(private val data: List<PresetController>) : RecyclerView.Adapter<BaseAdapter.BaseViewHolder>() {

        var listener: BaseActionListener? = null

        /**
         * The layout id doubles as the view type, so onCreateViewHolder can inflate viewType
         * directly.
         */
        override fun getItemViewType(position: Int) = R.layout.sync_base_list_item

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter.BaseViewHolder {
            val inflater = LayoutInflater.from(parent!!.context)
            val view = inflater.inflate(viewType, parent, false)
            return BaseViewHolder(view)
        }

        override fun onBindViewHolder(holder: BaseAdapter.BaseViewHolder, position: Int) {
            if (holder == null) return
            val context = holder.itemView.context

            // The label uses a one-based number: position 0 shows the string followed by " 1".
            holder.descTextViewTestBase.text = context.getString(R.string.onboarding_base_ui_sync_base) +" "+(position+1)
            holder.testBaseButton.text = context.getString(R.string.onboarding_base_ui_sync_button_test_base)
            holder.descTextViewMovingBase.text = context.getString(R.string.onboarding_base_ui_sync_text_moving_base)
            holder.movingBaseYesButton.text = context.getString(R.string.yes)
            holder.movingBaseNoButton.text = context.getString(R.string.no)

                // The position is captured when the card is bound, and the listener uses it as an
                // index into state.bases.
                holder.testBaseButton.setOnClickListener {
                    listener?.onFlipRight(holder.layoutTestBase, holder.layoutMovingBase, position)
                }

            holder.movingBaseYesButton.setOnClickListener {
                listener?.onBaseSelected(position)
            }

            holder.movingBaseNoButton.setOnClickListener {
                listener?.onFlipLeft(holder.layoutMovingBase, holder.layoutTestBase, position)
            }
        }

        override fun getItemCount() = data.size

        class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val layoutTestBase: RelativeLayout by bindView(R.id.layoutTestBase)

            val layoutMovingBase: RelativeLayout by bindView(R.id.layoutMovingBase)

            val testBaseButton: Button by bindView(R.id.testBaseButton)

            val descTextViewTestBase: SSTextView by bindView(R.id.descTextViewTestBase)

            val descTextViewMovingBase: SSTextView by bindView(R.id.descTextViewMovingBase)

            val movingBaseYesButton: Button by bindView(R.id.movingBaseYesButton)

            val movingBaseNoButton: Button by bindView(R.id.movingBaseNoButton)

            /**
             * A larger camera distance flattens the perspective of the rotation, which keeps the
             * card from looking distorted while it flips.
             */
            init {
                //change the camera distance for a flip card animation
                layoutTestBase.cameraDistance = 2 * layoutTestBase.cameraDistance
                layoutMovingBase.cameraDistance = 2 * layoutMovingBase.cameraDistance
            }

        }

        /**
         * Flip callbacks name which side is front and which is back for that flip; onBaseSelected
         * passes only the position.
         */
        interface BaseActionListener {
            fun onFlipRight(frontView: View, backView: View, position: Int)
            fun onBaseSelected(position: Int)
            fun onFlipLeft(frontView: View, backView: View, position: Int)
        }
    }
}
