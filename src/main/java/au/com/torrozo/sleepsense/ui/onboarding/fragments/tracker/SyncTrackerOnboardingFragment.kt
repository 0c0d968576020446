/*
 * Runs the onboarding step where the user picks one tracker from a list of live activity graphs.
 * onViewCreated wires up the list, the buttons and the error overlay. loadTrackers then takes the
 * trackers already held in state, or fetches them from SleepSenseDeviceService, and hands the list
 * to TrackerListConsumer, which fills the adapter and feeds readings into it. Tapping an item dims
 * the others, blocks list touches and fades in continue and skip. Skip undoes this through
 * resetRecyclerState, while continue stores the chosen tracker in state and moves on, and fetch
 * failures go to showErrorFor.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.bluetooth.SleepSenseDeviceService
import au.com.torrozo.sleepsense.device.stream.StreamingDevice
import au.com.torrozo.sleepsense.ui.animation.getVisibleViews
import au.com.torrozo.sleepsense.ui.onboarding.fragments.ErrorOverlayCallbacks
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.graph.LiveGraphDataSource
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.page.ShadowScrollListener
import au.com.torrozo.sleepsense.ui.onboarding.views.OnboardingOverlayHost
import au.com.torrozo.sleepsense.ui.onboarding.views.ErrorOverlayView
import au.com.torrozo.sleepsense.utils.dpToPx
import au.com.torrozo.sleepsense.widgets.SSTextView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import kotlin.properties.Delegates

class SyncTrackerOnboardingFragment(listener: OnboardingNavigationListener) : BaseOnboardingFragment(listener), OnboardingOverlayHost {
    /**
     * Looked up on every access, and requireView throws when there is no view, so these getters
     * work only while the fragment's view exists.
     */
    val recyclerView: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
    private var layoutManager: LinearLayoutManager = LinearLayoutManager(this.context)
    val syncTrackerTextView: SSTextView get() = requireView().findViewById<SSTextView>(R.id.syncTrackerTextView)!!
    /**
     * Delegates.notNull throws if this is read before onViewCreated assigns it, which is why
     * loadTrackers runs only after the adapter is set.
     */
    var adapter: SyncTrackerOnboardingListAdapter by Delegates.notNull()
    val shadowView: ImageView get() = requireView().findViewById<ImageView>(R.id.shadowImage)!!

    override val container: RelativeLayout get() = requireView().findViewById<RelativeLayout>(R.id.containerView)!!

    /**
     * Built on first access, which happens when onViewCreated registers the overlay callbacks.
     */
    override val overlay: ErrorOverlayView by lazy {
        attachOverlay()
    }

    override val anchorView: View?
        get() = view

    override val layoutResId: Int get() = R.layout.fragment_onboarding_sync_tracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        theme = BaseOnboardingFragment.GradientTheme.TRACKER
        titleResId = R.string.onboarding_sync_tracker_title
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        syncTrackerTextView.text = getText(R.string.onboarding_sync_tracker_desc)
        skipButton?.text = getString(R.string.onboarding_pick_another_tracker_text)
        // Both buttons start gone and fully transparent, so the fade-in on item selection starts
        // from zero alpha.
        continueButton?.visibility = View.GONE
        continueButton?.alpha = 0f
        skipButton?.visibility = View.GONE
        skipButton?.alpha = 0f
        (skipButton?.layoutParams)?.width = dpToPx(150).toInt()

        recyclerView.layoutManager = (layoutManager)
        // The adapter dereferences the context with !!, so this throws if the activity is null.
        adapter = SyncTrackerOnboardingListAdapter(activity, arrayListOf())
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(ShadowScrollListener(shadowView))

        adapter.onItemClickListener = object : TrackerItemClickListener {
            override fun onItemClick(holder: SyncTrackerOnboardingListAdapter.TrackerViewHolder?, position: Int) {
                // Marks the item and sets the dimmed flag, so views the adapter recycles or
                // attaches come in hidden, and blocks touches until skip or continue calls
                // resetRecyclerState.
                adapter.selectedPosition = position
                adapter.dimmed = true
                recyclerView.setOnTouchListener(TouchBlockingListener)
                listOf(continueButton, skipButton).forEach { b -> animateAlpha(b, true) }
                recyclerView.getVisibleViews().forEach { child ->
                    if (child != holder?.itemView) {
                        animateAlpha(child, false)
                    }
                }
                // Scrolling by the item's current top offset brings it to the top of the list, so
                // an item at 420 px scrolls up 420 px; a null holder scrolls by 0.
                val top = holder?.itemView?.top ?: 0
                recyclerView.smoothScrollBy((0), (top))
                // Extra bottom space lets the last items scroll up to the top
                if (position >= adapter.items.size - 3) {
                    // The padding is in raw pixels, not dp; with 5 items, positions 2, 3 and 4 get
                    // it.
                    recyclerView.setPadding(0, 0, 0, 600)
                } else {
                    recyclerView.setPadding(0, 0, 0, 0)
                }
            }
        }

        loadTrackers()

        skipButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Clears the selection, fades out both buttons and fades every visible item back
                // in.
                resetRecyclerState()
                listOf(continueButton, skipButton).forEach { b -> animateAlpha(b, false) }
                recyclerView.getVisibleViews().forEach { child ->
                    animateAlpha(child, true)
                }
            }
        })

        continueButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Adapter positions index into state.trackers, so both lists must keep the same
                // order; with no devices nothing is selected but navigation still goes on.
                if (state.trackers.isNotEmpty()) {
                    state.selectedTracker = state.trackers[adapter.selectedPosition]
                }
                // Buttons are hidden at once rather than faded, then the reset and full rebind
                // leave the list undimmed before the next step.
                continueButton?.visibility = View.GONE
                skipButton?.visibility = View.GONE
                resetRecyclerState()
                adapter.notifyDataSetChanged()
                onContinue()
            }
        })

        // Confirm hides the overlay and skips this step, cancel only hides it, and troubleshoot
        // requests go to the navigation listener.
        overlay.setOnErrorHandlingClickListener(object : ErrorOverlayCallbacks {
            override fun onConfirm() {
                overlay.hide()
                onSkip()
            }

            override fun onTroubleshoot(titleResId: Int, urlResId: Int) {
                listener.showTroubleshooting(titleResId, urlResId)
            }

            override fun onCancel() {
                overlay.hide()
            }
        })
    }

    /**
     * Undoes each change made on item selection; a selectedPosition of -1 means no item is chosen.
     */
    private fun resetRecyclerState() {
        recyclerView.setPadding(0, 0, 0, 0)
        adapter.selectedPosition = -1
        adapter.dimmed = false
        recyclerView.setOnTouchListener(TouchPassthroughListener)
    }

    /**
     * 300 ms fade; the view shows as a fade-in starts and hides once a fade-out ends.
     */
    private fun animateAlpha(view: View?, visible: Boolean) {
        view?.animate()?.alpha(if (visible) 1f else 0f)?.setDuration(300)?.setListener(ViewVisibilityAnimatorListener(view, visible))?.start()
    }

    private fun loadTrackers() {
        // Trackers already in state skip the device query, but they still go through the main
        // thread and the same consumers.
        val fallbackTrackers: Observable<List<StreamingDevice>> = when {
            state.trackers.isEmpty() -> fetchTrackers()
            else -> Observable.just((state.trackers))
        }
        fallbackTrackers
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TrackerListConsumer(this), Consumer<Throwable> { error ->
                    error.printStackTrace()
                    // Same handling as TrackerErrorConsumer: log the failure, then let
                    // showErrorFor display it.
                    showErrorFor(error)
                })
    }

    /**
     * Queries the device service, tied to the fragment's lifecycle, and emits the list only when
     * this step can use it; otherwise it emits an error.
     */
    private fun fetchTrackers(): Observable<List<StreamingDevice>> {
        return SleepSenseDeviceService
                .getInstance()
                .getTrackerDevices()
                .bindToLifecycle(this)
                .flatMapObservable(Function<List<StreamingDevice>, Observable<List<StreamingDevice>>> {
                    when {
                        // Zero devices always fails.
                        it.size <= 0 -> Observable.error(EmptyTrackerListCallable)
                        // One device fails unless the mattress line reports connected, and a null
                        // mattressLine counts as not connected; two or more devices always pass.
                        state.mattressLine?.isConnected != true && it.size <= 1 -> Observable.error(SingleTrackerCallable)
                        else -> Observable.just((it))
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
    }

    interface TrackerItemClickListener {
        fun onItemClick(holder: SyncTrackerOnboardingListAdapter.TrackerViewHolder?, position: Int)
    }

    /**
     * Shows one live graph per LiveGraphDataSource and holds the selection and dimmed flags that
     * the fragment sets; row positions follow the order of items.
     */
    class SyncTrackerOnboardingListAdapter() : RecyclerView.Adapter<SyncTrackerOnboardingListAdapter.TrackerViewHolder>() {
        var items: List<LiveGraphDataSource> = ArrayList()
        var selectedPosition: Int = -1
        private var context: Context? = null
        var dimmed: Boolean = false
        var onItemClickListener: TrackerItemClickListener? = null

        constructor(context: Context?, data: List<LiveGraphDataSource>) : this() {
            items = data
            this.context = context!!
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Returns the layout id, which onCreateViewHolder then inflates directly as the view type.
         */
        override fun getItemViewType(position: Int): Int {
            return R.layout.sync_tracker_list_item
        }

        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): TrackerViewHolder {
            val view: View = LayoutInflater
                    .from(group.context)
                    .inflate(viewType, group, false)
            return TrackerViewHolder(view)
        }

        override fun onBindViewHolder(holder: TrackerViewHolder, position: Int) {
            // Labels are 1-based, so position 0 shows the title text followed by 1.
            holder.descTrackerTextView?.text = context!!.getString(R.string.onboarding_tracker_title_text) + " " + (position + 1)
            holder.frameLayoutSyncTracker?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The position is captured at bind time, and that value is what the fragment's
                    // click handler receives.
                    onItemClickListener?.onItemClick(holder, position)
                }
            })
            // Connects this row's graph view to its data source.
            items[position].subscribe(holder.liveTrackerGraph)
        }

        override fun onViewRecycled(holder: TrackerViewHolder) {
            // Reapplies the dimmed state, so a reused view stays hidden while an item is selected
            // instead of coming back at full alpha.
            holder?.itemView?.visibility = if (dimmed) View.INVISIBLE else View.VISIBLE
            holder?.itemView?.alpha = if (dimmed) 0f else 1f
        }

        override fun onViewAttachedToWindow(holder: TrackerViewHolder) {
            super.onViewAttachedToWindow(holder)
            // Same rule as in onViewRecycled, applied to views that scroll into the window.
            holder?.itemView?.visibility = if (dimmed) View.INVISIBLE else View.VISIBLE
            holder?.itemView?.alpha = if (dimmed) 0f else 1f
        }

        /**
         * Each getter runs findViewById on every access and throws if the id is missing from the
         * item layout.
         */
        class TrackerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val frameLayoutSyncTracker: FrameLayout
                get() = itemView.findViewById<FrameLayout>(R.id.layoutSyncTracker)!!
            val liveTrackerGraph: LiveTrackerGraph
                get() = itemView.findViewById<LiveTrackerGraph>(R.id.live_tracker_graph)!!
            val descTrackerTextView: SSTextView
                get() = itemView.findViewById<SSTextView>(R.id.descTrackerTextView)!!
        }
    }
}
