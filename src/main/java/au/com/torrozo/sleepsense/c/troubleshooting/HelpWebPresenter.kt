/*
 * Opens a help web page as a settings fragment, given URL and title resource ids. When the page
 * reports closing, control returns to the creator through HelpDelegate.reset.
 */
package au.com.torrozo.sleepsense.c.troubleshooting

import android.support.v4.app.FragmentManager
import au.com.torrozo.sleepsense.fragments.settings.WebViewSettingsFragment
import au.com.torrozo.sleepsense.navigation.Navigator
import au.com.torrozo.sleepsense.utils.addFragment

class HelpWebPresenter(private val fragmentManager: FragmentManager,
                       private val urlResId: Int,
                       private val titleResId: Int,
                       private val delegate: HelpDelegate)
    : Navigator,
        WebViewSettingsFragment.CloseListener {

    override fun showCurrentStep() {
        // Registering this object as the fragment's close listener is what lets onClose reach the
        // delegate.
        WebViewSettingsFragment.newInstance(this).also {
            it.setResourceIds(urlResId, titleResId)
            fragmentManager.addFragment(it)
        }
    }

    override fun onClose() {
        delegate.reset()
    }

    interface HelpDelegate {
        // called when the help page is closed
        fun reset()
    }
}
