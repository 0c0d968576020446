/*
 * Attaches the five views of a daily dashboard layout to the matching fields of its fragment, and
 * detaches them again. The constructor looks each view up by id inside the given root view and
 * checks its type. unbind must run only once per binding, because a second call finds the target
 * already cleared and throws.
 */
package au.com.torrozo.sleepsense.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.widgets.DashboardDayHeaderLabelView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DailyDashboardFragment_ViewBinding implements Unbinder {
  private DailyDashboardFragment target;

  @UiThread
  public DailyDashboardFragment_ViewBinding(DailyDashboardFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time, with the quoted field name in the message, if the id is
    // absent or the view is not the expected class.
    target.mGraphViewPager = Utils.findRequiredViewAsType(source, R.id.dashboard_view_pager_graph, "field 'mGraphViewPager'", ViewPager.class);
    target.mGraphLabels = Utils.findRequiredViewAsType(source, R.id.dashboard_labels_graph, "field 'mGraphLabels'", DashboardDayHeaderLabelView.class);
    target.mStatisticsLayout = Utils.findRequiredViewAsType(source, R.id.daily_dashboard_layout_statistics, "field 'mStatisticsLayout'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.daily_dashboard_scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mSleepTipText = Utils.findRequiredViewAsType(source, R.id.dashboard_text_view_sleep_tip_text, "field 'mSleepTipText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DailyDashboardFragment target = this.target;
    // A null target means unbind already ran for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views of a destroyed hierarchy.
    target.mGraphViewPager = null;
    target.mGraphLabels = null;
    target.mStatisticsLayout = null;
    target.mScrollView = null;
    target.mSleepTipText = null;
  }
}
