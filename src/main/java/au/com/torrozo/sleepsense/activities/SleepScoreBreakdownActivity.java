/*
 * Stand-alone screen for one sleep's score breakdown: it loads the record by the int extra and
 * hands it, together with its bound views, to SleepScoreBreakdownFragment.showSleep, which fills
 * them in.
 */
package au.com.torrozo.sleepsense.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.fragments.SleepScoreBreakdownFragment;
import au.com.torrozo.sleepsense.widgets.SleepScoreView;
import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * The score breakdown of the sleep whose id comes as the int extra "sleep_id".
 */
public class SleepScoreBreakdownActivity extends BaseActivity {

    @BindView(R.id.sleep_score_view) SleepScoreView mSleepScoreView;
    @BindView(R.id.daily_graph_text_view_sleep_score) TextView mSleepScoreTextView;
    @BindView(R.id.daily_graph_layout_sleep_recorded) View mSleepRecordedView;
    @BindView(R.id.daily_graph_layout_no_sleep_recorded) View mNoSleepRecordedView;
    @BindView(R.id.daily_dashboard_layout_statistics) LinearLayout mStatisticsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_score_breakdown);
        ButterKnife.bind(this);
        // Without the extra, the id defaults to 0 and is passed to loadSleepRecord as is. Both the
        // recorded and no-sleep-recorded layouts are passed, so showSleep can choose which to
        // show.
        SleepScoreBreakdownFragment.showSleep(
                SleepRepository.getInstance().loadSleepRecord(getIntent().getIntExtra("sleep_id", 0)),
                mSleepScoreView, mSleepScoreTextView, mSleepRecordedView, mNoSleepRecordedView, mStatisticsLayout);
    }
}
