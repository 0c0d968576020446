/*
 * Binds WeeklyGraphFragment's graph view from the inflated layout and nulls that field on unbind.
 * ButterKnife.bind in the fragment builds this object and returns it as the Unbinder.
 */
package au.com.torrozo.sleepsense.fragments;

import android.view.View;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.widgets.WeeklyGraphView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WeeklyGraphFragment_ViewBinding implements Unbinder {
  private WeeklyGraphFragment target;

  public WeeklyGraphFragment_ViewBinding(WeeklyGraphFragment target, View source) {
    this.target = target;

    // This throws if the layout has no graph_view or that view is not a WeeklyGraphView.
    target.mGraphView = Utils.findRequiredViewAsType(source, R.id.graph_view, "field 'mGraphView'",
        WeeklyGraphView.class);
  }

  @Override public void unbind() {
    WeeklyGraphFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGraphView = null;
  }
}
