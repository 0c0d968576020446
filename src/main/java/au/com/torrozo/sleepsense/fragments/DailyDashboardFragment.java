/*
 * Shows one page per day ending today, each a DailyGraphFragment for its offset from today, with a
 * label strip that follows the pager and a statistics list refreshed from the repository. Pager
 * position p stands for p − 89 days from today, so position 89 is today and position 0 is 89 days
 * earlier. Day selections arrive through a subscription that lives from onCreate() to onDestroy(),
 * which is longer than the view. So the chosen page is kept in selectedPage and applied whenever a
 * view exists. The statistics subscription lasts only as long as the view.
 */
package au.com.torrozo.sleepsense.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.model.SleepSummary;
import au.com.torrozo.sleepsense.widgets.DashboardDayHeaderLabelView;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Pages of the last 90 nights, today last, with their day labels and the 90-day statistics. Opens
 * the day picked on the weekly graph.
 */
public class DailyDashboardFragment extends Fragment {

    private static final int DAYS = 90;

    @BindView(R.id.dashboard_view_pager_graph) ViewPager mGraphViewPager;
    @BindView(R.id.dashboard_labels_graph) DashboardDayHeaderLabelView mGraphLabels;
    @BindView(R.id.daily_dashboard_layout_statistics) LinearLayout mStatisticsLayout;
    @BindView(R.id.daily_dashboard_scroll_view) ScrollView mScrollView;
    @BindView(R.id.dashboard_text_view_sleep_tip_text) TextView mSleepTipText;

    private Unbinder unbinder;
    /**
     * Starts on the last page, today.
     */
    private int selectedPage = DAYS - 1;
    private Disposable daySelection;
    private Disposable stats;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribed in onCreate rather than with the view, so a day picked while the view is gone
        // is still recorded.
        daySelection = SleepRepository.getInstance().observeDaySelections()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer day) {
                        int today = SleepRepository.dateKey(Calendar.getInstance());
                        // The page is 90 minus the number of dates that datesBetween returns from
                        // the chosen day to today.
                        selectedPage = DAYS - SleepRepository.datesBetween(day, today).size();
                        // The pager is null while no view is bound, because unbinding clears it;
                        // the page is then applied in onViewStateRestored().
                        if (mGraphViewPager != null) {
                            mGraphViewPager.setCurrentItem(selectedPage);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_dashboard, container, false);
        unbinder = ButterKnife.bind(this, view);

        mGraphViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 89 gives offset 0 (today); position 0 gives -89.
                return DailyGraphFragment.newInstance(position - (DAYS - 1));
            }

            @Override
            public int getCount() {
                return DAYS;
            }
        });
        // The label view listens for page changes so that its labels follow the pager.
        mGraphViewPager.addOnPageChangeListener(mGraphLabels);
        mGraphLabels.setLabelProvider(new DashboardDayHeaderLabelView.DayLabelProvider() {
            @Override
            public String getLabel(int position) {
                return dayLabel(position - (DAYS - 1));
            }
        });

        // Tied to this view's layout and disposed in onDestroyView().
        stats = observeStats(mStatisticsLayout);
        return view;
    }

    /**
     * After the pager's own saved page is restored, so a day picked while the view was gone wins.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mGraphViewPager.setCurrentItem(selectedPage);
    }

    private String dayLabel(int daysBeforeToday) {
        // Offsets after today, or 90 or more days back, have no page, so their label is empty; for
        // example, -90 gives "".
        if (daysBeforeToday > 0 || daysBeforeToday <= -DAYS) {
            return "";
        } else if (daysBeforeToday == 0) {
            return getString(R.string.dashboard_today);
        } else if (daysBeforeToday == -1) {
            return getString(R.string.dashboard_yesterday);
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysBeforeToday);
        // Any other offset, such as -5, is formatted as abbreviated weekday, day of month and
        // abbreviated month.
        return DateFormat.format("EEE d MMM", day).toString();
    }

    /**
     * Keeps the statistics list showing the latest 90-day summary.
     */
    static Disposable observeStats(final LinearLayout statistics) {
        return SleepRepository.getInstance().observeStats()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SleepSummary>() {
                    @Override
                    public void accept(SleepSummary summary) {
                        // Each new summary rebuilds the list from scratch, so rows never pile up.
                        statistics.removeAllViews();
                        SleepScoreBreakdownFragment.addStatistic(statistics, R.string.statistic_average_score,
                                Integer.toString(Math.round(summary.getAverageScore())));
                        // The best-night firmness is shown only together with a best night.
                        if (summary.getBestNight() != null) {
                            SleepScoreBreakdownFragment.addStatistic(statistics, R.string.statistic_best_night,
                                    DateFormat.format("EEE d MMM", summary.getBestNight()).toString());
                            SleepScoreBreakdownFragment.addStatistic(statistics, R.string.statistic_best_night_firmness,
                                    Integer.toString(summary.getBestNightFirmness()));
                        }
                        if (summary.getWorstNight() != null) {
                            SleepScoreBreakdownFragment.addStatistic(statistics, R.string.statistic_worst_night,
                                    DateFormat.format("EEE d MMM", summary.getWorstNight()).toString());
                        }
                        if (summary.getAverageSleepTime() != null) {
                            // Two-digit hour and minute on the 24-hour clock; for example, hour 21
                            // and minute 5 give "21:05".
                            SleepScoreBreakdownFragment.addStatistic(statistics, R.string.statistic_best_bedtime,
                                    String.format(Locale.getDefault(), "%02d:%02d",
                                            summary.getAverageSleepTime().get(Calendar.HOUR_OF_DAY),
                                            summary.getAverageSleepTime().get(Calendar.MINUTE)));
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Read before unbinding, which clears the pager field.
        selectedPage = mGraphViewPager.getCurrentItem();
        // The statistics subscription writes into this view's layout, so it ends with the view.
        stats.dispose();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Ends the day-selection subscription started in onCreate().
        daySelection.dispose();
        super.onDestroy();
    }
}
