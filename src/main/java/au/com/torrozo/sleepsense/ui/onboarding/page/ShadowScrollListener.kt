/*
 * Fades a shadow view in while the list is scrolled below its start, and out again once the summed
 * vertical scroll returns to zero or less.
 */
package au.com.torrozo.sleepsense.ui.onboarding.page

import android.support.v7.widget.RecyclerView
import android.view.View

class ShadowScrollListener(private val shadowView: View) : RecyclerView.OnScrollListener() {
    private var totalDy = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        totalDy += dy

        // Compares against the target alpha so a new 150 ms fade is skipped when the shadow
        // already shows that alpha.
        if (totalDy > 0 && shadowView.alpha != 1.0f) {
            shadowView.animate().setDuration(150).alpha(1.0f).start()
        } else if (totalDy <= 0 && shadowView.alpha != 0.0f) {
            shadowView.animate().setDuration(150).alpha(0.0f).start()
        }
    }
}
