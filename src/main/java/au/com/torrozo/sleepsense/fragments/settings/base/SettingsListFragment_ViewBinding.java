/*
 * Binds SettingsListFragment's recycler view on top of the title and back-button bindings made by
 * the superclass constructor. On unbind it clears the recycler view before the superclass clears
 * its own fields.
 */
package au.com.torrozo.sleepsense.fragments.settings.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import au.com.torrozo.sleepsense.R;

import butterknife.internal.Utils;

public class SettingsListFragment_ViewBinding extends BaseSettingsFragment_ViewBinding {
  private SettingsListFragment target;

  public SettingsListFragment_ViewBinding(SettingsListFragment target, View source) {
    super(target, source);

    this.target = target;

    // A layout without recyclerView makes this lookup throw.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SettingsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
