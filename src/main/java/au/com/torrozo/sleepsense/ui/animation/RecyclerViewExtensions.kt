package au.com.torrozo.sleepsense.ui.animation

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Returns a list of top level views that are currently visible
 */
fun RecyclerView.getVisibleViews(): List<View> {
    // Any other layout manager yields an empty list rather than an error.
    val layoutManager = layoutManager as? LinearLayoutManager ?: return ArrayList()

    // Find the indices of the visible rows
    val indices = layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()

    val views = indices.map { layoutManager.findViewByPosition(it) }

    // Return non null views only
    return views.filterNotNull()
}
