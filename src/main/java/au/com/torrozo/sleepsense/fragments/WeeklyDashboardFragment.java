/*
 * onCreateView inflates the layout and binds its views with ButterKnife. It connects a 13-page
 * ViewPager of week graphs to a header label view, which follows page changes and asks this
 * fragment for each page's label. It then opens on the newest page and starts the statistics
 * subscription; onDestroyView releases that Disposable and the view bindings.
 */
package au.com.torrozo.sleepsense.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.widgets.DashboardDayHeaderLabelView;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.disposables.Disposable;

/**
 * Pages of the last 13 weeks' score bars, this week last, with their labels and the 90-day
 * statistics.
 */
public class WeeklyDashboardFragment extends Fragment {

    /**
     * Page count and anchor of the page-to-week arithmetic: the last page, index WEEKS - 1, is the
     * current week.
     */
    private static final int WEEKS = 13;

    @BindView(R.id.dashboard_view_pager_graph) ViewPager mGraphViewPager;
    @BindView(R.id.weekly_dashboard_layout_statistics) LinearLayout mStatisticsLayout;
    @BindView(R.id.dashboard_labels_graph) DashboardDayHeaderLabelView mDashboardLabels;
    @BindView(R.id.weekly_dashboard_scroll_view) ScrollView mScrollView;
    @BindView(R.id.dashboard_text_view_sleep_tip_text) TextView mSleepTipText;

    private Unbinder unbinder;
    private Disposable stats;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weekly_dashboard, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The child fragment manager holds the page fragments, keeping them nested in this
        // fragment.
        mGraphViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Maps a position to an offset ending at 0: position 12 gives 0, position 0 gives
                // -12.
                return WeeklyGraphFragment.newInstance(position - (WEEKS - 1));
            }

            @Override
            public int getCount() {
                return WEEKS;
            }
        });
        mGraphViewPager.addOnPageChangeListener(mDashboardLabels);
        mDashboardLabels.setLabelProvider(new DashboardDayHeaderLabelView.DayLabelProvider() {
            @Override
            public String getLabel(int position) {
                // The same mapping counted upward: position 12 is 0 weeks ago and reads as this
                // week, while position 10 is 2 weeks ago and uses the plural form for 2. Positions
                // outside 0 to 12 get an empty label.
                int weeksAgo = WEEKS - 1 - position;
                if (weeksAgo < 0 || weeksAgo >= WEEKS) {
                    return "";
                }
                return weeksAgo == 0 ? getString(R.string.dashboard_this_week)
                        : getResources().getQuantityString(R.plurals.dashboard_weeks_ago, weeksAgo, weeksAgo);
            }
        });
        // Set after the adapter, since ViewPager ignores a current item while it has no adapter;
        // the pager opens on this week.
        mGraphViewPager.setCurrentItem(WEEKS - 1);

        stats = DailyDashboardFragment.observeStats(mStatisticsLayout);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposed before unbinding, so the statistics subscription stops before the bound views
        // are released.
        stats.dispose();
        unbinder.unbind();
        super.onDestroyView();
    }
}
