/*
 * Converts dp to pixels through the application context, so callers need no Context; for example,
 * 5 dp at density 2 gives 10f.
 */
package au.com.torrozo.sleepsense.utils

import android.content.Context
import au.com.torrozo.sleepsense.SleepSenseApplication

object DisplayUtils {
    private fun getAppContext(): Context = SleepSenseApplication.instance().applicationContext
    @JvmStatic fun dpToPx(dp: Int) : Float = dp * getAppContext().resources.displayMetrics.density
}
