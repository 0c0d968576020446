/*
 * Binds MyProfileSettingsFragment's recycler view after the base binding has bound the shared
 * settings views. On unbind it nulls that field and then hands over to the base unbind.
 */
package au.com.torrozo.sleepsense.fragments.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.settings.base.BaseSettingsFragment_ViewBinding;

import butterknife.internal.Utils;

public class MyProfileSettingsFragment_ViewBinding extends BaseSettingsFragment_ViewBinding {
  private MyProfileSettingsFragment target;

  public MyProfileSettingsFragment_ViewBinding(MyProfileSettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    // This throws if the layout has no recyclerView or that view is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MyProfileSettingsFragment target = this.target;
    // A second unbind throws before the field or the base bindings are touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    super.unbind();
  }
}
