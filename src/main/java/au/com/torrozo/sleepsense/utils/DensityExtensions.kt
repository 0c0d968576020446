/*
 * Converts dp to pixels with the receiver's display density.
 */
package au.com.torrozo.sleepsense.utils

import android.content.Context
import android.support.v4.app.Fragment

fun Context.dpToPx(dp: Int) = dp * resources.displayMetrics.density
/**
 * Gives 0f while the fragment has no activity.
 */
fun Fragment.dpToPx(dp: Int) = activity?.dpToPx(dp) ?: 0f
