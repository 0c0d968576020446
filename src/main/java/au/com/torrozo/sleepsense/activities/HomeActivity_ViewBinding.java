/*
 * Wires the five view fields of HomeActivity to views in a source layout, and clears them again on
 * unbind. The constructor looks each view up by id, so it can only run once the layout holding
 * those ids exists. unbind may be called just once, and afterwards every bound field is null.
 */
package au.com.torrozo.sleepsense.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.widgets.SimpleTabStrip;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the stated class, and names
    // the field in its message.
    target.mHomeFrameLayout = Utils.findRequiredViewAsType(source, R.id.homeFrameLayout, "field 'mHomeFrameLayout'", FrameLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.dashboard_view_pager, "field 'mViewPager'", ViewPager.class);
    target.mViewPagerContainer = Utils.findRequiredViewAsType(source, R.id.fragmentContainer, "field 'mViewPagerContainer'", FrameLayout.class);
    target.mDashboardBottomBar = Utils.findRequiredViewAsType(source, R.id.dashboardBottomBar, "field 'mDashboardBottomBar'", RelativeLayout.class);
    target.mSimpleTabStrip = Utils.findRequiredViewAsType(source, R.id.dashboard_simple_tab_strip, "field 'mSimpleTabStrip'", SimpleTabStrip.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind call fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHomeFrameLayout = null;
    target.mViewPager = null;
    target.mViewPagerContainer = null;
    target.mDashboardBottomBar = null;
    target.mSimpleTabStrip = null;
  }
}
