/*
 * Binds DebugFragment's log RecyclerView from the inflated layout and nulls it on unbind. A second
 * unbind throws IllegalStateException.
 */
package au.com.torrozo.sleepsense.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DebugFragment_ViewBinding implements Unbinder {
  private DebugFragment target;

  public DebugFragment_ViewBinding(DebugFragment target, View source) {
    this.target = target;

    // Fails at bind time if the id is absent or the view found is not a RecyclerView.
    target.mLogRecyclerView = Utils.findRequiredViewAsType(source, R.id.debug_recycler_view_log, "field 'mLogRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DebugFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogRecyclerView = null;
  }
}
