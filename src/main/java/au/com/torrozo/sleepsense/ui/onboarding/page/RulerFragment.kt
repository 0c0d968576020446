/*
 * Number picker drawn as a scrolling ruler of tick marks, laid out vertically for height in cm or
 * horizontally for weight. Call configure before the view is created, because the layout choice,
 * tick count, adapter and scroll listener all read its fields there. The layout listener pads both
 * ends with the list's own size. The scroll listener turns the summed scroll offset into the
 * current value and its imperial text. A delayed scroll then moves the ruler to initialValue.
 */
package au.com.torrozo.sleepsense.ui.onboarding.page

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener

open class RulerFragment(listener: OnboardingNavigationListener) : BaseOnboardingFragment(listener) {

    /**
     * These three getters look the view up on every access and throw if the fragment has no view
     * or the id is missing. Use them only while the view exists.
     */
    val recyclerView: RecyclerView
        get() = view!!.findViewById<RecyclerView>(R.id.recyclerView)!!

    val valueTextView: TextView
        get() = view!!.findViewById<TextView>(R.id.valueTextView)!!

    val smallTextView: TextView
        get() = view!!.findViewById<TextView>(R.id.smallValueTextView)!!


    /**
     * Set in onViewCreated and stays null before that.
     */
    var adapter: RulerAdapter? = null
        private set
    private lateinit var layoutManager: LinearLayoutManager
    private var scrollListener: RulerScrollListener? = null
    /**
     * Posts the delayed initial scroll on the main thread. onDestroyView clears it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * These defaults hold unless configure runs first. Later changes do not reach an adapter or
     * listener that already exists.
     */
    var minValue: Int = 80
        private set
    var maxValue: Int = 400
        private set
    var initialValue: Int = 0
        private set
    var orientation = Orientation.VERTICAL
        private set
    /**
     * Only its size reaches the adapter, where it becomes the item count.
     */
    private var tickValues: List<Int> = mutableListOf()

    val currentValue: Int
        get() {
            // Returns 0 before the view is created and until the first scroll event, because the
            // listener starts at 0.
            return scrollListener?.currentValue ?: 0
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        theme = GradientTheme.TRACKER
    }

    override val layoutResId: Int
        get() {
            return if (orientation.isVertical) R.layout.fragment_onboarding_ruler_vertical
            else R.layout.fragment_onboarding_ruler_horizontal
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val lOrientation = if(orientation.isVertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
        layoutManager = LinearLayoutManager(activity, lOrientation, false)
        recyclerView.layoutManager = layoutManager

        // For range 80–400, vertical gives ticks 8..40, which is 33 items of 10 units each.
        // Horizontal gives ticks 16..80, which is 65 items of 5 units each. Integer division
        // truncates both ends.
        if (orientation.isVertical) {
            val minTick = minValue / 10
            val maxTick = maxValue / 10
            tickValues = (minTick..maxTick).toList()
        } else {
            val minTick = minValue / 5
            val maxTick = maxValue / 5
            tickValues = (minTick..maxTick).toList()
        }



        val adapter = RulerAdapter(
            values = tickValues,
            orientation = orientation,
            minValue = minValue,
            maxValue = maxValue
        )
        this.adapter = adapter
        recyclerView.adapter = adapter

        // Fires on every global layout. Half the measured height or width goes on each end, so the
        // first or last tick can reach the centre.
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            adapter.padding = if (orientation.isVertical)
                recyclerView.measuredHeight else
                recyclerView.measuredWidth
        }
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        // Serves as pixels per unit both when turning scroll into a value and for the initial
        // scroll below.
        val lineSize = requireContext().resources.getDimension(R.dimen.rule_line_size)

        val scrollListener =
            RulerScrollListener(
                valueTextView = valueTextView,
                smallTextView = smallTextView,
                minValue = minValue,
                maxValue = maxValue,
                pixelsPerUnit = lineSize,
                orientation = orientation
            ).also {
                this.scrollListener = it
                recyclerView.addOnScrollListener(it)
            }

        skipButton?.visibility = View.VISIBLE

        // With max 400, initial 170 and a 10 px line, the vertical ruler scrolls 2300 px down.
        // Horizontal scrolls (initial − min) × line size to the right.
        handler.postDelayed({
            if (orientation.isVertical) {
                val initialScroll = ((maxValue - initialValue) * lineSize).toInt()
                recyclerView.smoothScrollBy(0, initialScroll)
            } else {
                val initialScroll = ((initialValue - minValue) * lineSize).toInt()
                recyclerView.smoothScrollBy(initialScroll, 0)
            }
        }, 500)

    }

    /**
     * The layout listener and the first scroll read the view, so neither outlives it.
     */
    override fun onDestroyView() {
        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    /**
     * Only stores values. They take effect when the view is next created.
     */
    fun configure(titleResId: Int, minValue: Int, maxValue: Int, initialValue: Int, orientation: Orientation) {
        this.titleResId = titleResId
        this.minValue = minValue
        this.maxValue = maxValue
        this.initialValue = initialValue
        this.orientation = orientation
    }

    enum class Orientation {
        VERTICAL,
        HORIZONTAL;

        val isVertical: Boolean
            get() = this == VERTICAL
    }

    class RulerAdapter(
        private val values: List<Int>,
        private val orientation: Orientation,
        private val minValue: Int,
        private val maxValue: Int
    ) : PaddedAdapter() {

        override fun getItemCount(): Int = values.size

        /**
         * The view type is the layout id itself, which onCreateViewHolder inflates directly.
         */
        override fun getItemViewType(position: Int): Int {
            return if (orientation.isVertical) R.layout.ruler_group_lines
            else R.layout.ruler_vertical_line
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
            val view = LayoutInflater.from(parent!!.context).inflate(viewType, parent, false)
            return LabelViewHolder(orientation, view)
        }

        override fun onBindViewHolder(holder: MarginViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)

            if(orientation.isVertical && holder is LabelViewHolder) {
                // Labels count down from the top. With max 400, position 3 reads "370cm".
                val value = maxValue - (position * 10)
                holder.labelView?.text = "${value}cm"
            }
        }

        class LabelViewHolder(private val orientation: Orientation, view: View) : MarginViewHolder(view) {
            /**
             * Returns null when the inflated layout has no textView. Labels are only set in
             * vertical mode.
             */
            val labelView : TextView?
                get() = itemView.findViewById(R.id.textView)

            override fun setMargins(
                topMargin: Int,
                bottomMargin: Int,
                leftMargin: Int,
                rightMargin: Int
            ) {
                if(orientation.isVertical) {
                    super.setMargins(topMargin, bottomMargin, leftMargin, rightMargin)
                } else {
                    // Horizontal rows turn the adapter's top and bottom end padding into left and
                    // right margins. For example, (500, 0, 0, 0) becomes left 500 and everything
                    // else 0.
                    super.setMargins(leftMargin, rightMargin, topMargin, bottomMargin)
                }
            }
        }

    }

    class RulerScrollListener(
        private val valueTextView: TextView,
        private val smallTextView: TextView,
        private val minValue: Int,
        private val maxValue: Int,
        private val pixelsPerUnit: Float,
        private val orientation: Orientation
    ) : RecyclerView.OnScrollListener() {

        var currentValue = 0
            private set

        /**
         * Running sum of deltas since the listener was attached. It is never reset, so values are
         * measured from the starting position.
         */
        private var totalScroll = 0

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val scroll = if (orientation.isVertical) dy else dx
            totalScroll += scroll

            // With a 10 px line and totalScroll of 250, vertical gives 400 − 25 = 375, while
            // horizontal gives min + 25.
            currentValue = if (orientation.isVertical) {
                maxValue - (totalScroll / pixelsPerUnit).toInt()
            } else {
                minValue + (totalScroll / pixelsPerUnit).toInt()
            }

            valueTextView.text = currentValue.toString()
            smallTextView.text =
                if(orientation.isVertical) formatFeetInches(currentValue)
                else formatPounds(currentValue)
        }

        fun formatPounds(weightInKg: Int): String {
            // Truncates the result, so 80 kg becomes 176.37, shown as "176 lbs".
            val pounds = weightInKg / 0.453592
            return "${pounds.toInt()} lbs"
        }

        fun formatFeetInches(heightInCm: Int): String {
            // For 180 cm, 180 / 30.48 = 5.905, which gives 5 feet and 10 inches (truncated from
            // 10.86), shown as "5' 10''".
            val totalFeet = heightInCm / 30.48
            val feet = totalFeet.toInt()
            val inches = ((totalFeet - feet) * 12.0).toInt()
            return "$feet' $inches''"
        }
    }
}
