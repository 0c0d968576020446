/*
 * Shows one sleep record's score and statistics, loaded by the id given in newInstance, or the
 * no-sleep view when there is none. The static showSleep does the filling and takes every view as
 * a parameter, so it works on any matching set of views. Each statistic is a row inflated by
 * addStatistic into the statistics list. The close button pops the back stack.
 */
package au.com.torrozo.sleepsense.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.model.sleep.SleepRecord;
import au.com.torrozo.sleepsense.widgets.SleepScoreView;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

/**
 * The score and statistics of one sleep (argument "sleep_id"), or the no-sleep view when there is
 * no record under that id.
 */
public class SleepScoreBreakdownFragment extends Fragment {

    @BindView(R.id.sleep_score_view) SleepScoreView mSleepScoreView;
    @BindView(R.id.daily_graph_text_view_sleep_score) TextView mSleepScoreTextView;
    @BindView(R.id.daily_graph_layout_sleep_recorded) View mSleepRecordedView;
    @BindView(R.id.daily_graph_layout_no_sleep_recorded) View mNoSleepRecordedView;
    @BindView(R.id.daily_dashboard_layout_statistics) LinearLayout mStatisticsLayout;

    private Unbinder unbinder;

    public static SleepScoreBreakdownFragment newInstance(int sleepId) {
        SleepScoreBreakdownFragment fragment = new SleepScoreBreakdownFragment();
        Bundle args = new Bundle();
        args.putInt("sleep_id", sleepId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_score_breakdown, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The record is loaded once, when the view is created, so later changes to it are not
        // shown until the view is recreated.
        showSleep(SleepRepository.getInstance().loadSleepRecord(getArguments().getInt("sleep_id")),
                mSleepScoreView, mSleepScoreTextView, mSleepRecordedView, mNoSleepRecordedView, mStatisticsLayout);
        return view;
    }

    @OnClick(R.id.sleep_score_breakdown_image_view_close)
    void onClickClose() {
        // Closing pops the whole back stack entry of the fragment manager that holds this
        // fragment.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Visibility is set for both cases before any data is read.
     */
    public static void showSleep(SleepRecord sleep, SleepScoreView scoreView, TextView scoreText, View recordedView,
                          View noSleepView, LinearLayout statistics) {
        recordedView.setVisibility(sleep == null ? View.GONE : View.VISIBLE);
        noSleepView.setVisibility(sleep == null ? View.VISIBLE : View.GONE);
        // Rows are cleared before the null check, so old statistics do not stay visible under the
        // no-sleep view.
        statistics.removeAllViews();
        if (sleep == null) {
            return;
        }
        // The gauge gets the exact score and the text gets it rounded, e.g. 82.6 shows as 83.
        scoreView.setSleepScore(sleep.getTotalSleepScore());
        scoreText.setText(Integer.toString(Math.round(sleep.getTotalSleepScore())));
        addStatistic(statistics, R.string.statistic_time_asleep, duration(sleep.getSleepTotalTime()));
        // Time in bed is end minus start, passed to duration in the same unit as the other
        // durations.
        addStatistic(statistics, R.string.statistic_time_in_bed, duration(sleep.getEndTime() - sleep.getStartTime()));
        addStatistic(statistics, R.string.statistic_sleep_latency, duration(sleep.getSleepLatency()));
        addStatistic(statistics, R.string.statistic_sleep_efficiency,
                String.format(Locale.getDefault(), "%.0f%%", sleep.getSleepEfficiency() * 100));
        addStatistic(statistics, R.string.statistic_resting_heart_rate, Integer.toString(Math.round(sleep.getRestingHeartRate())));
        addStatistic(statistics, R.string.statistic_respiration_rate, Integer.toString(Math.round(sleep.getAverageRespirationRate())));
        addStatistic(statistics, R.string.statistic_firmness, Integer.toString(Math.round(sleep.getMattressFirmness())));
    }

    /**
     * Adds a title and value row to a statistics list.
     */
    public static void addStatistic(LinearLayout statistics, int titleResId, String value) {
        // The row is inflated against the list for its layout params but added by hand, so rows
        // appear in call order.
        View row = LayoutInflater.from(statistics.getContext()).inflate(R.layout.item_dashboard_statistic, statistics, false);
        ((TextView) row.findViewById(R.id.statisticTitleTextView)).setText(titleResId);
        ((TextView) row.findViewById(R.id.statisticValueTextView)).setText(value);
        statistics.addView(row);
    }

    private static String duration(double seconds) {
        // Seconds are rounded to whole minutes first, e.g. 27000 s gives "7h 30m" and 3599 s gives
        // "1h 00m".
        long minutes = Math.round(seconds / 60);
        return String.format(Locale.getDefault(), "%dh %02dm", minutes / 60, minutes % 60);
    }
}
