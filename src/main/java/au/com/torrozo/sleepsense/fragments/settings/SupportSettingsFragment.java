/*
 * Shows the support menu (troubleshooting, send feedback and contact us) and forwards row taps to
 * a SupportSettingsListener. The rows are passed to configure in onCreate, before the base class
 * inflates fragment_settings in onCreateView. The listener arrives through newInstance and is kept
 * only in a field.
 */
package au.com.torrozo.sleepsense.fragments.settings;

import android.os.Bundle;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.settings.base.SettingsListFragment;

import java.util.ArrayList;

public class SupportSettingsFragment extends SettingsListFragment {
    public interface SupportSettingsListener {
        void showFaq();
        void showTroubleshooting();
        void showSendFeedback();
        void showContactUs();
        void showUpdateApp();
    }

    private SupportSettingsListener listener;

    public static SupportSettingsFragment newInstance(SupportSettingsListener listener) {
        SupportSettingsFragment fragment = new SupportSettingsFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<SettingsItem> items = new ArrayList<>();
        items.add(new SettingsItem(R.string.settings_support_troubleshooting));
        items.add(new SettingsItem(R.string.settings_support_send_feedback));
        items.add(new SettingsItem(R.string.settings_support_contact_us));

        configure(R.string.settings_support_title, R.layout.fragment_settings, items);
    }

    @Override
    protected void onItemClicked(int titleResId) {
        // Without a listener, as after the system recreates this fragment, taps do nothing.
        if (listener == null) {
            return;
        }
        // The tapped row's title resource selects the listener method; a value with no case does
        // nothing.
        switch (titleResId) {
            case R.string.settings_support_faq:
                listener.showFaq();
                break;
            case R.string.settings_support_troubleshooting:
                listener.showTroubleshooting();
                break;
            case R.string.settings_support_send_feedback:
                listener.showSendFeedback();
                break;
            case R.string.settings_support_contact_us:
                listener.showContactUs();
                break;
            case R.string.settings_update_app:
                listener.showUpdateApp();
                break;
        }
    }
}
