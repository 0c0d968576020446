/*
 * Fills five view fields of the weekly dashboard fragment from a source hierarchy and clears them
 * again on unbind. No click handlers are set here, so the only state held is the target reference.
 * unbind may run once: it nulls that reference first, so a repeat call throws.
 */
package au.com.torrozo.sleepsense.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.widgets.DashboardDayHeaderLabelView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WeeklyDashboardFragment_ViewBinding implements Unbinder {
  private WeeklyDashboardFragment target;

  public WeeklyDashboardFragment_ViewBinding(WeeklyDashboardFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails while binding if the id is absent or if its view is not of the
    // given class, for example a plain View where a ViewPager is expected.
    target.mGraphViewPager = Utils.findRequiredViewAsType(source, R.id.dashboard_view_pager_graph, "field 'mGraphViewPager'", ViewPager.class);
    target.mStatisticsLayout = Utils.findRequiredViewAsType(source, R.id.weekly_dashboard_layout_statistics, "field 'mStatisticsLayout'", LinearLayout.class);
    target.mDashboardLabels = Utils.findRequiredViewAsType(source, R.id.dashboard_labels_graph, "field 'mDashboardLabels'", DashboardDayHeaderLabelView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.weekly_dashboard_scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mSleepTipText = Utils.findRequiredViewAsType(source, R.id.dashboard_text_view_sleep_tip_text, "field 'mSleepTipText'", TextView.class);
  }

  @Override
  public void unbind() {
    // A local copy lets the field be cleared before the view fields are set to null through it.
    WeeklyDashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting these to null drops the fragment's references so the views are not kept alive
    // through it after unbinding.
    target.mGraphViewPager = null;
    target.mStatisticsLayout = null;
    target.mDashboardLabels = null;
    target.mScrollView = null;
    target.mSleepTipText = null;
  }
}
