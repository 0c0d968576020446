/*
 * Binds a log row holder's text view from its item view by id and clears that field on unbind,
 * which throws if the bindings were already cleared.
 */
package au.com.torrozo.sleepsense.fragments;

import android.view.View;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DebugFragment$LogViewHolder_ViewBinding implements Unbinder {
  private DebugFragment.LogViewHolder target;

  public DebugFragment$LogViewHolder_ViewBinding(DebugFragment.LogViewHolder target, View source) {
    this.target = target;

    // Throws if the row layout lacks this id or the view found is not a TextView.
    target.mDebugTextView = Utils.findRequiredViewAsType(source, R.id.log_text_view, "field 'mDebugTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    DebugFragment.LogViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDebugTextView = null;
  }
}
