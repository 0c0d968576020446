/*
 * Builds the top-level "more" settings list and turns row taps into calls on a
 * MoreSettingsListener, except the debug row, which starts DebugActivity directly. The rows are
 * handed to SettingsListFragment.configure during onCreate, so the base class can inflate
 * fragment_settings and show the title before the list is drawn. Taps come back through
 * onItemClicked with the tapped row's title resource. The listener is held in a plain field and is
 * not saved, so a fragment the system recreates has none until setListener is called again.
 */
package au.com.torrozo.sleepsense.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.activities.DebugActivity;
import au.com.torrozo.sleepsense.fragments.settings.base.SettingsListFragment;

import java.util.ArrayList;

public class MoreSettingsFragment extends SettingsListFragment {
    public interface MoreSettingsListener {
        void showSupport();
        void showSixWeeksChallenge();
        void showMyDevices();
        void showMyProfile();
        void showPrivacyPolicy();
        void showTermsOfService();
    }

    private MoreSettingsListener listener;

    public static MoreSettingsFragment newInstance(MoreSettingsListener listener) {
        MoreSettingsFragment fragment = new MoreSettingsFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<SettingsItem> items = new ArrayList<>();
        items.add(new SettingsItem(R.string.settings_my_devices_button));
        items.add(new SettingsItem(R.string.settings_my_profile_button));
        items.add(new SettingsItem(R.string.settings_support_button));
        items.add(new SettingsItem(R.string.settings_six_weeks_sleep_challenge_button));
        items.add(new SettingsItem(R.string.settings_privacy_policy_button));
        items.add(new SettingsItem(R.string.settings_terms_of_service_button));
        items.add(new SettingsItem(R.string.settings_debug_action));
        // The last row is a version label built from the fixed string "1.1.0". It has no title
        // resource, so a tap on it reaches onItemClicked with 0, which matches no case.
        String infoText = getString(R.string.settings_app_version_format, "1.1.0");
        items.add(new SettingsItem(infoText, true));
        configure(R.string.settings_more_title, R.layout.fragment_settings, items);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back arrow is hidden on this screen. This relies on fragment_settings containing
        // backButton, since the optional binding leaves mBackButton null otherwise.
        mBackButton.setVisibility(View.GONE);
    }

    @Override
    protected void onItemClicked(int titleResId) {
        // With no listener every tap is ignored, including the debug row.
        if (listener == null) {
            return;
        }
        switch (titleResId) {
            case R.string.settings_my_devices_button:
                listener.showMyDevices();
                break;
            case R.string.settings_my_profile_button:
                listener.showMyProfile();
                break;
            case R.string.settings_support_button:
                listener.showSupport();
                break;
            case R.string.settings_six_weeks_sleep_challenge_button:
                listener.showSixWeeksChallenge();
                break;
            case R.string.settings_debug_action:
                getActivity().startActivity(new Intent(getActivity(), DebugActivity.class));
                break;
            case R.string.settings_privacy_policy_button:
                listener.showPrivacyPolicy();
                break;
            case R.string.settings_terms_of_service_button:
                listener.showTermsOfService();
                break;
        }
    }

    public void setListener(MoreSettingsListener listener) {
        this.listener = listener;
    }
}
