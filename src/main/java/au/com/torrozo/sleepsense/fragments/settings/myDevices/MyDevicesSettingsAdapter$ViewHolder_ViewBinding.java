/*
 * Wires the row views of each list item from whichever of the three layouts was inflated. Only the
 * button is required. The other lookups are optional and leave a field null when that layout lacks
 * the id, which is why the adapter null-checks each of them. unbind clears every field and may run
 * only once.
 */
package au.com.torrozo.sleepsense.fragments.settings.myDevices;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyDevicesSettingsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyDevicesSettingsAdapter.ViewHolder target;

  @UiThread
  public MyDevicesSettingsAdapter$ViewHolder_ViewBinding(MyDevicesSettingsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.titleTextView = Utils.findOptionalViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.descTextView = Utils.findOptionalViewAsType(source, R.id.descTextView, "field 'descTextView'", TextView.class);
    target.signalStrengthTextView = Utils.findOptionalViewAsType(source, R.id.signalStrengthTextView, "field 'signalStrengthTextView'", TextView.class);
    target.lastSeenTextView = Utils.findOptionalViewAsType(source, R.id.lastSeenTextView, "field 'lastSeenTextView'", TextView.class);
    // Every row layout must contain R.id.button, or binding fails.
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
    target.progressIndicator = Utils.findOptionalViewAsType(source, R.id.progressIndicator, "field 'progressIndicator'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyDevicesSettingsAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.descTextView = null;
    target.signalStrengthTextView = null;
    target.lastSeenTextView = null;
    target.button = null;
    target.progressIndicator = null;
  }
}
