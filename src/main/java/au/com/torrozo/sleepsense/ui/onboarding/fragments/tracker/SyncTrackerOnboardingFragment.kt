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
import au.com.torrozo.sleepsense.ui.onboarding.fragments.FragmentCallbacks
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.graph.LiveGraphDataSource
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment
import au.com.torrozo.sleepsense.ui.onboarding.page.ShadowScrollListener
import au.com.torrozo.sleepsense.ui.onboarding.views.OnboardingOverlayHost
import au.com.torrozo.sleepsense.ui.onboarding.views.SSErrorHandlingOverlayView
import au.com.torrozo.sleepsense.utils.dpToPx
import au.com.torrozo.sleepsense.widgets.SSTextView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.h_2
import kotlin.properties.Delegates

/**
 * Onboarding page listing the available trackers, each with a live graph, where the user picks one
 * before continuing.
 */
class SyncTrackerOnboardingFragment(listener: OnboardingNavigationListener) : BaseOnboardingFragment(listener), OnboardingOverlayHost {
    val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.recyclerView)
    private var layoutManager: LinearLayoutManager = LinearLayoutManager(this.context)
    val syncTrackerTextView: SSTextView
        get() = requireView().findViewById(R.id.syncTrackerTextView)
    var adapter: SyncTrackerOnboardingListAdapter by Delegates.notNull()
    val shadowView: ImageView
        get() = requireView().findViewById(R.id.shadowImage)

    override val containerView: RelativeLayout
        get() = requireView().findViewById(R.id.containerView)

    /**
     * Built on first access, then reused for every show and hide.
     */
    override val errorOverlayView: SSErrorHandlingOverlayView by lazy {
        createErrorOverlay()
    }

    override val anchorView: View?
        get() = view

    override fun getLayoutResId(): Int {
        return R.layout.fragment_onboarding_sync_tracker
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(BaseOnboardingFragment.GradientTheme.TRACKER)
        setTitleResId(R.string.onboarding_sync_tracker_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        syncTrackerTextView.text = getText(R.string.onboarding_sync_tracker_desc)
        skipButton2?.text = getString(R.string.onboarding_pick_another_tracker_text)
        // Both action buttons start hidden and fully transparent; they fade in only after a
        // tracker is picked.
        continueButton2?.visibility = View.GONE
        continueButton2?.alpha = 0f
        skipButton2?.visibility = View.GONE
        skipButton2?.alpha = 0f
        (skipButton2?.layoutParams)?.width = dpToPx(150).toInt()

        recyclerView.layoutManager = (layoutManager)
        adapter = SyncTrackerOnboardingListAdapter(activity, arrayListOf())
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(ShadowScrollListener(shadowView))

        adapter.onItemClickListener = object : TrackerItemClickListener {
            override fun onItemClick(holder: SyncTrackerOnboardingListAdapter.TrackerViewHolder?, position: Int) {
                // Picking a row records its position, dims the other rows, blocks touches on the
                // list and fades the buttons in.
                adapter.selectedPosition = position
                adapter.dimmed = true
                recyclerView.setOnTouchListener(TouchBlockingListener)
                listOf(continueButton2, skipButton2).forEach { b -> animateAlpha(b, true) }
                getVisibleViews(recyclerView).forEach { child ->
                    if (child != holder?.itemView) {
                        animateAlpha(child, false)
                    }
                }
                // A null holder gives 0.
                val top = holder?.itemView?.top ?: 0
                recyclerView.a((0), (top))
                // Extra bottom space lets the last items scroll up to the top
                if (position >= adapter.items.size - 3) {
                    // With 10 items, positions 7, 8 and 9 get 600 px of bottom padding; any other
                    // pick resets it to 0.
                    recyclerView.setPadding(0, 0, 0, 600)
                } else {
                    recyclerView.setPadding(0, 0, 0, 0)
                }
            }
        }

        // Uses devices already held in state when there are any, otherwise fetches them.
        loadTrackers()

        skipButton2?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Skip undoes the pick: the buttons fade out and the visible rows fade back in.
                resetRecyclerState()
                listOf(continueButton2, skipButton2).forEach { b -> animateAlpha(b, false) }
                getVisibleViews(recyclerView).forEach { child ->
                    animateAlpha(child, true)
                }
            }
        })

        continueButton2?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Adapter positions index into state.devices, so both lists must keep the same
                // order; with no devices nothing is selected but navigation still goes on.
                if (state.devices.isNotEmpty()) {
                    state.selectDevice(state.devices[adapter.selectedPosition])
                }
                continueButton2?.visibility = View.GONE
                skipButton2?.visibility = View.GONE
                resetRecyclerState()
                // Rows are refreshed after the reset so they redraw with dimmed cleared.
                adapter.notifyDataSetChanged()
                onContinue()
            }
        })

        // Confirm hides the overlay and skips this step, cancel only hides it, and range changes
        // go to the navigation listener.
        errorOverlayView.setOnErrorHandlingClickListener(object : FragmentCallbacks {
            override fun onConfirm() {
                errorOverlayView.hide()
                onSkip()
            }

            override fun onValueChanged(batteryPercent: Int, temperatureC: Int) {
                listener.onRangeChanged(batteryPercent, temperatureC)
            }

            override fun onCancel() {
                errorOverlayView.hide()
            }
        })
    }

    /**
     * Restores the unpicked state: no padding, selection -1, rows not dimmed and touches reaching
     * the list again.
     */
    private fun resetRecyclerState() {
        recyclerView.setPadding(0, 0, 0, 0)
        adapter.selectedPosition = -1
        adapter.dimmed = false
        recyclerView.setOnTouchListener(TouchPassthroughListener)
    }

    /**
     * 300 ms fade; visibility is set when the fade starts.
     */
    private fun animateAlpha(view: View?, visible: Boolean) {
        view?.animate()?.alpha(if (visible) 1f else 0f)?.setDuration(300)?.setListener(ViewVisibilityAnimatorListener(view, visible))?.start()
    }

    private fun loadTrackers() {
        val fallbackTrackers: h_2<List<StreamingDevice>> = when {
            state.devices.isEmpty() -> fetchTrackers()
            else -> h_2.a((state.devices))
        }
        // Errors are printed and passed to showError.
        fallbackTrackers
                .a(AndroidSchedulers.mainThread())
                .a(TrackerListConsumer(this), Consumer<Throwable> { error ->
                    error.printStackTrace()
                    showError(error)
                })
    }

    /**
     * Zero trackers maps to EmptyListFallbackCallable; one tracker with none connected maps to
     * NotPairedFallbackCallable; otherwise the list passes on unchanged. Tied to this fragment's
     * lifecycle.
     */
    private fun fetchTrackers(): h_2<List<StreamingDevice>> {
        return SleepSenseDeviceService
                .getInstance()
                .getTrackerDevices()
                .bindToLifecycle(this)
                .a(Function<List<StreamingDevice>, h_2<List<StreamingDevice>>> {
                    when {
                        it.size <= 0 -> h_2.b(EmptyListFallbackCallable)
                        // Missing tracker info counts as not connected because of the != true
                        // check.
                        state.connectedTrackerInfo()?.isConnected() != true && it.size <= 1 -> h_2.b(NotPairedFallbackCallable)
                        else -> h_2.a((it))
                    }
                })
                .b(AndroidSchedulers.mainThread())
    }

    interface TrackerItemClickListener {
        fun onItemClick(holder: SyncTrackerOnboardingListAdapter.TrackerViewHolder?, position: Int)
    }

    class SyncTrackerOnboardingListAdapter() : RecyclerView.Adapter<SyncTrackerOnboardingListAdapter.TrackerViewHolder>() {
        var items: List<LiveGraphDataSource> = ArrayList()
        /**
         * -1 means no row is picked.
         */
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
            // Labels are 1-based: position 0 shows the title text followed by " 1".
            holder.descTrackerTextView?.text = context!!.getString(R.string.onboarding_tracker_title_text) + " " + (position + 1)
            holder.frameLayoutSyncTracker?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onItemClickListener?.onItemClick(holder, position)
                }
            })
            items[position].subscribe(holder.liveTrackerGraph)
        }

        /**
         * Applies the dimmed state: INVISIBLE and transparent while dimmed, otherwise VISIBLE and
         * opaque.
         */
        override fun a(holder: TrackerViewHolder) {
            holder?.itemView?.visibility = if (dimmed) View.INVISIBLE else View.VISIBLE
            holder?.itemView?.alpha = if (dimmed) 0f else 1f
        }

        override fun c(holder: TrackerViewHolder) {
            super.c(holder)
            holder?.itemView?.visibility = if (dimmed) View.INVISIBLE else View.VISIBLE
            holder?.itemView?.alpha = if (dimmed) 0f else 1f
        }

        /**
         * Views are looked up on every access, not cached.
         */
        class TrackerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val frameLayoutSyncTracker: FrameLayout
                get() = itemView.findViewById(R.id.layoutSyncTracker)
            val liveTrackerGraph: LiveTrackerGraph
                get() = itemView.findViewById(R.id.live_tracker_graph)
            val descTrackerTextView: SSTextView
                get() = itemView.findViewById(R.id.descTrackerTextView)
        }
    }
}
