/*
 * Shows the user's sleep under a daily and a weekly tab and offers the start-sleep button. In
 * onCreateView it binds the views, builds the two tabs and subscribes to two SleepRepository
 * streams on the main thread: a day picked elsewhere switches to the daily tab, and each saved
 * session shows or hides the no-sleeps overlay. The overlay's visibility depends on noSleeps(),
 * which checks the last 90 days of scores. onDestroyView disposes both subscriptions before
 * unbinding the views.
 */
package au.com.torrozo.sleepsense.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.activities.SleepTrackingActivity;
import au.com.torrozo.sleepsense.foreground.AnalyticsTracker;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Daily and weekly tabs of the user's sleep, or DashboardNoSleepsFragment over them while the
 * last 90 days hold no night, and the start-sleep button.
 */
public class DashboardFragment extends Fragment {

    /**
     * Tab host whose content goes in dashboard_tab_content; tab 0 is "daily" because it is added
     * first.
     */
    @BindView(R.id.dashboard_tab_host) FragmentTabHost mTabHost;
    @BindView(R.id.dashboard_layout_tab_container) View tabContainerLayout;
    /**
     * Container of the no-sleeps overlay; its visibility, not the child fragment, is toggled when
     * sessions change.
     */
    @BindView(R.id.dashboard_layout_circular_reveal) View mCircularRevealLayout;
    @BindView(R.id.dashboard_fab_start_sleep) FloatingActionButton mStartSleepFAB;

    private Unbinder unbinder;
    /**
     * Subscription to day selections; disposed in onDestroyView.
     */
    private Disposable daySelection;
    /**
     * Subscription to session changes; disposed in onDestroyView.
     */
    private Disposable nightsSaved;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        unbinder = ButterKnife.bind(this, view);

        // setup must come before addTab so the tabs' fragments go into the child fragment manager
        // and the given content container.
        mTabHost.setup(getContext(), getChildFragmentManager(), R.id.dashboard_tab_content);
        mTabHost.addTab(mTabHost.newTabSpec("daily").setIndicator(getString(R.string.dashboard_tab_daily)),
                DailyDashboardFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("weekly").setIndicator(getString(R.string.dashboard_tab_weekly)),
                WeeklyDashboardFragment.class, null);

        // A day picked on the weekly graph opens in the daily tab.
        daySelection = SleepRepository.getInstance().observeDaySelections()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer day) {
                        // Index 0 is the daily tab; the selected day itself is not used here.
                        mTabHost.setCurrentTab(0);
                    }
                });

        // After recreation the child fragment manager restores the overlay itself, so adding it
        // again when savedInstanceState is non-null would stack a second copy.
        if (noSleeps() && savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.dashboard_layout_circular_reveal, new DashboardNoSleepsFragment())
                    .commit();
        }
        // The no-sleeps overlay goes once a night is saved.
        nightsSaved = SleepRepository.getInstance().observeSessionChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer sessionId) {
                        // The check is rerun on each change, so the overlay also comes back if the
                        // last 90 days are emptied again.
                        mCircularRevealLayout.setVisibility(noSleeps() ? View.VISIBLE : View.GONE);
                    }
                });
        return view;
    }

    /**
     * True while the last 90 days hold no night.
     */
    private static boolean noSleeps() {
        // The range is today plus the 89 days before it, 90 dates in all; for example, on day 100
        // of a year it starts at day 11.
        Calendar day = Calendar.getInstance();
        int today = SleepRepository.dateKey(day);
        day.add(Calendar.DAY_OF_YEAR, -89);
        // Starts true so that an empty result also counts as no sleeps.
        boolean noSleeps = true;
        for (Float score : SleepRepository.getInstance().loadSleepScores(SleepRepository.dateKey(day), today)) {
            // A null score marks a day without a night; one non-null score turns the result false
            // for good.
            noSleeps &= score == null;
        }
        return noSleeps;
    }

    @OnClick(R.id.dashboard_fab_start_sleep)
    void onStartSleepClicked() {
        // The start is tracked before the tracking screen opens; DashboardNoSleepsFragment also
        // reaches here through its own button.
        AnalyticsTracker.getInstance().trackSleepStarted();
        startActivity(new Intent(getActivity(), SleepTrackingActivity.class));
    }

    @Override
    public void onDestroyView() {
        // Disposing before unbind stops late emissions from touching views that are about to be
        // unbound.
        daySelection.dispose();
        nightsSaved.dispose();
        unbinder.unbind();
        super.onDestroyView();
    }
}
