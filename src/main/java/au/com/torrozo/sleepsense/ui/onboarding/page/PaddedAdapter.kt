/*
 * Base adapter that adds margins to the first and last items of a list. Subclasses supply the
 * items and then set padding to the list's visible size. Changing padding rebinds every item so
 * the new margins take effect.
 */
package au.com.torrozo.sleepsense.ui.onboarding.page

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class PaddedAdapter(private val itemSize: Int = 0) : RecyclerView.Adapter<PaddedAdapter.MarginViewHolder>() {

    var padding = 0
        set(value) {
            // The old value is compared so that repeated layouts with the same size do not trigger
            // a full rebind each time.
            val old = field
            field = value
            if(padding != old) notifyDataSetChanged()
        }

    // Pads the first and last items so they can be scrolled to the middle of the list
    override fun onBindViewHolder(holder: MarginViewHolder, position: Int) {
        // With padding 1000 and itemSize 0, the first item gets a top margin of 500 and the last
        // item a bottom margin of 500. A one-item list gets both.
        val topMargin = if(position == 0) (padding / 2) - (itemSize / 2) else 0
        val bottomMargin = if(position == itemCount-1) (padding / 2) + (itemSize / 2) else 0
        holder?.setMargins(topMargin, bottomMargin, 0, 0)
    }

    /**
     * Sets all four margins at once and assumes the item's layoutParams are
     * RecyclerView.LayoutParams. Any other type throws a ClassCastException at the cast.
     */
    open class MarginViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun setMargins(topMargin: Int, bottomMargin: Int, leftMargin: Int, rightMargin: Int) {
            val layoutParams = (itemView.layoutParams as RecyclerView.LayoutParams)
            layoutParams.topMargin = topMargin
            layoutParams.bottomMargin = bottomMargin
            layoutParams.leftMargin = leftMargin
            layoutParams.rightMargin = rightMargin
            itemView.layoutParams = layoutParams
        }
    }


}
