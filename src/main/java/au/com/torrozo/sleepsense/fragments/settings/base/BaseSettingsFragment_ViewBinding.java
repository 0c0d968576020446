/*
 * Fills BaseSettingsFragment's title and back-button fields from an inflated view and clears them
 * on unbind. Subclass bindings extend it and call its unbind last.
 */
package au.com.torrozo.sleepsense.fragments.settings.base;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BaseSettingsFragment_ViewBinding implements Unbinder {
  private BaseSettingsFragment target;

  public BaseSettingsFragment_ViewBinding(BaseSettingsFragment target, View source) {
    this.target = target;

    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'mTitleTextView'", TextView.class);
    // The back button is optional, so layouts without backButton bind it as null, which
    // BaseSettingsFragment checks for.
    target.mBackButton = Utils.findOptionalViewAsType(source, R.id.backButton, "field 'mBackButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseSettingsFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mBackButton = null;
  }
}
