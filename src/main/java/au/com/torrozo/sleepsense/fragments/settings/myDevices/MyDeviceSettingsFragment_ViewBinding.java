/*
 * Wires the fragment's RecyclerView from the inflated layout on top of the base settings binding,
 * and clears it on unbind. The lookup is required, so a layout without R.id.recyclerView fails at
 * bind time.
 */
package au.com.torrozo.sleepsense.fragments.settings.myDevices;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.settings.base.BaseSettingsFragment_ViewBinding;

import butterknife.internal.Utils;

public class MyDeviceSettingsFragment_ViewBinding extends BaseSettingsFragment_ViewBinding {
  private MyDeviceSettingsFragment target;

  @UiThread
  public MyDeviceSettingsFragment_ViewBinding(MyDeviceSettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MyDeviceSettingsFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    super.unbind();
  }
}
