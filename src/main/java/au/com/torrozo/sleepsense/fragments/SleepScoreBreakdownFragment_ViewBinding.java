/*
 * Finds the breakdown fragment's score, text, recorded and statistics views in a source hierarchy,
 * stores them in the fragment's fields, and sends clicks on the close image to onClickClose.
 * unbind later drops those fields and the click listener. The constructor must run before unbind,
 * and unbind may run only once, because it nulls the stored target and throws if called again.
 */
package au.com.torrozo.sleepsense.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.widgets.SleepScoreView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SleepScoreBreakdownFragment_ViewBinding implements Unbinder {
  private SleepScoreBreakdownFragment target;

  /**
   * Kept so that unbind can remove the click listener from the close view, since the fragment has
   * no field of its own for it.
   */
  private View closeView;

  public SleepScoreBreakdownFragment_ViewBinding(final SleepScoreBreakdownFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from source, naming the field in its
    // message, so a layout without one of these views fails when binding rather than later.
    target.mSleepScoreView = Utils.findRequiredViewAsType(source, R.id.sleep_score_view, "field 'mSleepScoreView'", SleepScoreView.class);
    target.mSleepScoreTextView = Utils.findRequiredViewAsType(source, R.id.daily_graph_text_view_sleep_score, "field 'mSleepScoreTextView'", TextView.class);
    target.mSleepRecordedView = Utils.findRequiredView(source, R.id.daily_graph_layout_sleep_recorded, "field 'mSleepRecordedView'");
    target.mNoSleepRecordedView = Utils.findRequiredView(source, R.id.daily_graph_layout_no_sleep_recorded, "field 'mNoSleepRecordedView'");
    target.mStatisticsLayout = Utils.findRequiredViewAsType(source, R.id.daily_dashboard_layout_statistics, "field 'mStatisticsLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.sleep_score_breakdown_image_view_close, "method 'onClickClose'");
    closeView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a double tap does not call
    // onClickClose twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    SleepScoreBreakdownFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind stop at the check above instead of
    // touching a released fragment.
    this.target = null;

    target.mSleepScoreView = null;
    target.mSleepScoreTextView = null;
    target.mSleepRecordedView = null;
    target.mNoSleepRecordedView = null;
    target.mStatisticsLayout = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
