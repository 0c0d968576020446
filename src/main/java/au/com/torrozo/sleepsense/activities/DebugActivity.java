/*
 * Debug actions that work on SleepRepository: one generates sample nights on an IO thread, one
 * re-runs the sleep analysis, and one gathers stored scores into an e-mail body sent through
 * FeedbackMailer. The DebugFragment is added only on first creation, because the fragment manager
 * restores it after a recreation.
 */
package au.com.torrozo.sleepsense.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.foreground.FeedbackMailer;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.fragments.DebugFragment;
import butterknife.ButterKnife;
import io.reactivex.schedulers.Schedulers;

/**
 * Debug tools: fill the last 90 days with sample nights, re-run the sleep analysis, e-mail the
 * recorded scores; below them the recent log lines.
 */
public class DebugActivity extends BaseActivity {

    /**
     * Number of days, today included, covered by both the sample data and the e-mailed scores.
     */
    private static final int DAYS = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        ButterKnife.bind(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.debug_layout_fragment, new DebugFragment()).commit();
        }
    }

    void generateFakeData() {
        // Generation runs on the IO scheduler, off the main thread, and nothing reports when it
        // finishes.
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                SleepRepository.getInstance().generateSampleData(Calendar.getInstance(), DAYS);
            }
        });
    }

    void runBatchAnalysis() {
        SleepRepository.getInstance().runSleepAnalysis();
    }

    /**
     * Sends the scores of the last 90 nights, one "yyyyMMdd score" line each.
     */
    void uploadSleepData() {
        Calendar day = Calendar.getInstance();
        int today = SleepRepository.dateKey(day);
        // Stepping back DAYS - 1 days keeps today in the range: with 90, today minus 89 days gives
        // 90 dates.
        day.add(Calendar.DAY_OF_YEAR, -(DAYS - 1));
        int first = SleepRepository.dateKey(day);
        Float[] scores = SleepRepository.getInstance().loadSleepScores(first, today);
        final StringBuilder text = new StringBuilder();
        int i = 0;
        // scores is indexed in step with datesBetween, so i pairs each date with its score; nights
        // with a null score are left out.
        for (int date : SleepRepository.datesBetween(first, today)) {
            if (scores[i] != null) {
                // The score is rounded to a whole number, e.g. 72.6 becomes 73.
                text.append(date).append(' ').append(Math.round(scores[i])).append('\n');
            }
            i++;
        }
        // text is final so the listener can read it whenever the intent becomes ready.
        FeedbackMailer.prepareFeedbackIntent(this, new FeedbackMailer.IntentListener() {
            @Override
            public void onIntentReady(Intent intent) {
                intent.putExtra(Intent.EXTRA_TEXT, text.toString());
                startActivity(Intent.createChooser(intent, getString(R.string.debug_email_sleep_data)));
            }
        });
    }
}
