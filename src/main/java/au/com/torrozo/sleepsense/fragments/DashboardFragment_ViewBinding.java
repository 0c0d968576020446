/*
 * Wires a DashboardFragment to its inflated layout. The constructor looks up the tab host, the tab
 * container, the circular reveal layout and the start-sleep button in source, and stores them on
 * the fragment's fields. It then routes button clicks to onStartSleepClicked. unbind reverses this
 * by clearing those fields and the click listener, so the fragment stops holding its old views.
 */
package au.com.torrozo.sleepsense.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DashboardFragment_ViewBinding implements Unbinder {
  private DashboardFragment target;

  /**
   * Kept so unbind can detach the listener from the same view after the fragment's own field has
   * been nulled.
   */
  private View startSleepView;

  public DashboardFragment_ViewBinding(final DashboardFragment target, View source) {
    this.target = target;

    target.mTabHost = Utils.findRequiredViewAsType(source, R.id.dashboard_tab_host, "field 'mTabHost'", FragmentTabHost.class);
    target.tabContainerLayout = Utils.findRequiredView(source, R.id.dashboard_layout_tab_container, "field 'tabContainerLayout'");
    target.mCircularRevealLayout = Utils.findRequiredView(source, R.id.dashboard_layout_circular_reveal, "field 'mCircularRevealLayout'");
    View view;
    // One lookup serves both the field and the click handler. The description string names both,
    // so a missing view reports everything that needed it.
    view = Utils.findRequiredView(source, R.id.dashboard_fab_start_sleep, "field 'mStartSleepFAB' and method 'onStartSleepClicked'");
    target.mStartSleepFAB = Utils.castView(view, R.id.dashboard_fab_start_sleep, "field 'mStartSleepFAB'", FloatingActionButton.class);
    startSleepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartSleepClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DashboardFragment target = this.target;
    // Clearing target below makes a second unbind call fail here instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabHost = null;
    target.tabContainerLayout = null;
    target.mCircularRevealLayout = null;
    target.mStartSleepFAB = null;

    startSleepView.setOnClickListener(null);
    startSleepView = null;
  }
}
