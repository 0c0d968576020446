/*
 * Fills five view fields of SleepScoreBreakdownActivity from a source layout and clears them again
 * on unbind, which may run only once.
 */
package au.com.torrozo.sleepsense.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.widgets.SleepScoreView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SleepScoreBreakdownActivity_ViewBinding implements Unbinder {
  private SleepScoreBreakdownActivity target;

  public SleepScoreBreakdownActivity_ViewBinding(SleepScoreBreakdownActivity target, View source) {
    this.target = target;

    target.mSleepScoreView = Utils.findRequiredViewAsType(source, R.id.sleep_score_view, "field 'mSleepScoreView'", SleepScoreView.class);
    // The layout given as source must contain every one of these ids, including the daily_graph
    // and daily_dashboard ones, or the lookup throws and names the field.
    target.mSleepScoreTextView = Utils.findRequiredViewAsType(source, R.id.daily_graph_text_view_sleep_score, "field 'mSleepScoreTextView'", TextView.class);
    // These two views are looked up as a plain View with no cast, so any view type under these ids
    // is accepted, and their fields take a plain View.
    target.mSleepRecordedView = Utils.findRequiredView(source, R.id.daily_graph_layout_sleep_recorded, "field 'mSleepRecordedView'");
    target.mNoSleepRecordedView = Utils.findRequiredView(source, R.id.daily_graph_layout_no_sleep_recorded, "field 'mNoSleepRecordedView'");
    target.mStatisticsLayout = Utils.findRequiredViewAsType(source, R.id.daily_dashboard_layout_statistics, "field 'mStatisticsLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SleepScoreBreakdownActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the activity holds no references to the views of the unbound layout.
    target.mSleepScoreView = null;
    target.mSleepScoreTextView = null;
    target.mSleepRecordedView = null;
    target.mNoSleepRecordedView = null;
    target.mStatisticsLayout = null;
  }
}
