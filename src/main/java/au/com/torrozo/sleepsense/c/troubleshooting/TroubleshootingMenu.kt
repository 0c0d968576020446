/*
 * Shows the troubleshooting settings screen and answers its three buttons with help pages for the
 * pump, the base and the tracker. Each button builds a fresh HelpWebPresenter with its own URL and
 * title resources and this menu as delegate. Closing any of those pages therefore comes back to
 * reset, which pops the fragment manager's back stack.
 */
package au.com.torrozo.sleepsense.c.troubleshooting

import android.support.v4.app.FragmentManager
import au.com.torrozo.sleepsense.R
import au.com.torrozo.sleepsense.fragments.settings.TroubleshootingSettingsFragment
import au.com.torrozo.sleepsense.navigation.Navigator
import au.com.torrozo.sleepsense.utils.replaceFragment

class TroubleshootingMenu(private val fragmentManager: FragmentManager)
    : Navigator,
        HelpWebPresenter.HelpDelegate,
        TroubleshootingSettingsFragment.TroubleshootingListener {

    override fun showCurrentStep() {
        TroubleshootingSettingsFragment.newInstance(this).also {
            fragmentManager.replaceFragment(it)
        }
    }

    override fun showMattressTroubleshooting() {
        // The mattress button's title is paired with the pump help URL.
        HelpWebPresenter(fragmentManager,
            R.string.pump_help_url,
            R.string.settings_troubleshooting_mattress_button,
            this
        ).showCurrentStep()
    }

    override fun showBaseTroubleshooting() {
        HelpWebPresenter(fragmentManager,
            R.string.base_help_url,
            R.string.settings_troubleshooting_base_button,
            this
        ).showCurrentStep()
    }

    override fun showTrackerTroubleshooting() {
        HelpWebPresenter(fragmentManager,
            R.string.tracker_help_url,
            R.string.settings_troubleshooting_tracker_button,
            this
        ).showCurrentStep()
    }

    override fun reset() {
        fragmentManager.popBackStack()
    }

}
