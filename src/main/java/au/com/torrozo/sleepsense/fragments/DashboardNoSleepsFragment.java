/*
 * Overlay that DashboardFragment adds over its tabs while there are no sleeps. Its start-sleep
 * button forwards to the parent's onStartSleepClicked, so tracking and the launched activity are
 * the same as from the dashboard's own button.
 */
package au.com.torrozo.sleepsense.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.torrozo.sleepsense.R;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Shown by DashboardFragment while no night is recorded; its button starts a sleep.
 */
public class DashboardNoSleepsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_no_sleeps, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.dashboard_fab_start_sleep)
    void onStartSleepClicked() {
        ((DashboardFragment) getParentFragment()).onStartSleepClicked();
    }
}
