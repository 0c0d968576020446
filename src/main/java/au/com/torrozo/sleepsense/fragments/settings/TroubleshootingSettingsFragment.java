/*
 * Lists mattress, base and tracker troubleshooting rows and forwards each tap to the matching
 * TroubleshootingListener method. onCreate hands the rows, the title and the fragment_settings
 * layout to configure. That must happen before onCreateView, because SettingsListFragment inflates
 * the stored layout and builds its adapter from the stored list. The listener comes through
 * newInstance and is not kept in saved state.
 */
package au.com.torrozo.sleepsense.fragments.settings;

import android.os.Bundle;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.settings.base.SettingsListFragment;

import java.util.ArrayList;

public class TroubleshootingSettingsFragment extends SettingsListFragment {
    public interface TroubleshootingListener {
        void showMattressTroubleshooting();
        void showBaseTroubleshooting();
        void showTrackerTroubleshooting();
    }

    private TroubleshootingListener listener;

    /**
     * The listener is assigned directly after construction rather than through arguments, so it is
     * lost if the system recreates the fragment.
     */
    public static TroubleshootingSettingsFragment newInstance(TroubleshootingListener listener) {
        TroubleshootingSettingsFragment fragment = new TroubleshootingSettingsFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<SettingsItem> items = new ArrayList<>();
        items.add(new SettingsItem(R.string.settings_troubleshooting_mattress_button));
        items.add(new SettingsItem(R.string.settings_troubleshooting_base_button));
        items.add(new SettingsItem(R.string.settings_troubleshooting_tracker_button));

        configure(R.string.settings_troubleshooting_title, R.layout.fragment_settings, items);
    }

    @Override
    protected void onItemClicked(int titleResId) {
        // Clicks are dropped while listener is null, as in a fragment the system recreated.
        if (listener == null) return;
        // The switch matches the title resource the adapter reports for the tapped row.
        switch (titleResId) {
            case R.string.settings_troubleshooting_mattress_button:
                listener.showMattressTroubleshooting();
                break;
            case R.string.settings_troubleshooting_base_button:
                listener.showBaseTroubleshooting();
                break;
            case R.string.settings_troubleshooting_tracker_button:
                listener.showTrackerTroubleshooting();
                break;
        }
    }
}
