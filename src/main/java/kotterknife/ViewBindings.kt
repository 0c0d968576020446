package kotterknife

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegates that look a child view up by id on each access, so a recreated view is never
 * served stale. A missing view throws.
 */
fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> = ViewFinder { it.findViewById<V>(id) }

fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> = ViewFinder { it.view?.findViewById<V>(id) }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
    ViewFinder { it.itemView.findViewById<V>(id) }

private class ViewFinder<T, V : View>(private val find: (T) -> V?) : ReadOnlyProperty<T, V> {
    override fun getValue(thisRef: T, property: KProperty<*>): V =
        find(thisRef) ?: throw IllegalStateException("View for '${property.name}' not found")
}
