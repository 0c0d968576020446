/*
 * Attaches the graph fragment's five views and routes clicks on the score view to
 * openSleepScoreBreakdown through a debouncing listener. The clicked view is kept in a field so
 * that unbind can remove the listener. unbind works once and throws if called again.
 */
package au.com.torrozo.sleepsense.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.widgets.DailyGraphView;
import au.com.torrozo.sleepsense.widgets.SleepScoreView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DailyGraphFragment_ViewBinding implements Unbinder {
  private DailyGraphFragment target;

  private View sleepScoreClickTarget;

  @UiThread
  public DailyGraphFragment_ViewBinding(final DailyGraphFragment target, View source) {
    this.target = target;

    target.mGraphView = Utils.findRequiredViewAsType(source, R.id.graph_view, "field 'mGraphView'", DailyGraphView.class);
    View view;
    // One lookup serves both the field and the click handler, which is why the error text names
    // both.
    view = Utils.findRequiredView(source, R.id.sleep_score_view, "field 'mSleepScoreView' and method 'openSleepScoreBreakdown'");
    // castView fails with the field name if the view found under that id is not a SleepScoreView.
    target.mSleepScoreView = Utils.castView(view, R.id.sleep_score_view, "field 'mSleepScoreView'", SleepScoreView.class);
    // Kept only so unbind can detach the listener after the fragment's field is nulled.
    sleepScoreClickTarget = view;
    // The debouncing listener drops taps that arrive in rapid succession, so one quick double tap
    // cannot open the breakdown twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openSleepScoreBreakdown();
      }
    });
    target.mSleepScoreTextView = Utils.findRequiredViewAsType(source, R.id.daily_graph_text_view_sleep_score, "field 'mSleepScoreTextView'", TextView.class);
    target.mSleepRecordedView = Utils.findRequiredView(source, R.id.daily_graph_layout_sleep_recorded, "field 'mSleepRecordedView'");
    target.mNoSleepRecordedView = Utils.findRequiredView(source, R.id.daily_graph_layout_no_sleep_recorded, "field 'mNoSleepRecordedView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DailyGraphFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGraphView = null;
    target.mSleepScoreView = null;
    target.mSleepScoreTextView = null;
    target.mSleepRecordedView = null;
    target.mNoSleepRecordedView = null;

    // Removing the listener drops its reference to the fragment, which the anonymous class
    // captured through target.
    sleepScoreClickTarget.setOnClickListener(null);
    sleepScoreClickTarget = null;
  }
}
