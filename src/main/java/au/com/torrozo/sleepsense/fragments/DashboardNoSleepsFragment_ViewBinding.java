/*
 * Connects only the start-sleep button of a DashboardNoSleepsFragment's view to its
 * onStartSleepClicked handler, with no field assignments. unbind drops the listener and may run
 * only once.
 */
package au.com.torrozo.sleepsense.fragments;

import android.view.View;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DashboardNoSleepsFragment_ViewBinding implements Unbinder {
  private DashboardNoSleepsFragment target;

  private View startSleepView;

  public DashboardNoSleepsFragment_ViewBinding(final DashboardNoSleepsFragment target, View source) {
    this.target = target;

    View view;
    // A missing view throws here, because the handler is bound even though no field receives the
    // view.
    view = Utils.findRequiredView(source, R.id.dashboard_fab_start_sleep, "method 'onStartSleepClicked'");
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
    DashboardNoSleepsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listener stops the still-existing view from calling back into a fragment whose
    // bindings are cleared.
    startSleepView.setOnClickListener(null);
    startSleepView = null;
  }
}
