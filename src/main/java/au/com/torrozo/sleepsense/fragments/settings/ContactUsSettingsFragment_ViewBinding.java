/*
 * Connects ContactUsSettingsFragment's call and visit-web buttons to its call and openWebView
 * methods, after the base binding has bound the shared settings views. The two button views are
 * kept in fields so unbind can remove their click listeners before calling the base unbind.
 */
package au.com.torrozo.sleepsense.fragments.settings;

import android.view.View;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.settings.base.BaseSettingsFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ContactUsSettingsFragment_ViewBinding extends BaseSettingsFragment_ViewBinding {
  private ContactUsSettingsFragment target;

  private View callUsView;

  private View visitWebView;

  public ContactUsSettingsFragment_ViewBinding(final ContactUsSettingsFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.contact_us_button_call_us, "method 'call'");
    callUsView = view;
    // The debouncing listener ignores further clicks until its posted re-enable runs, so a quick
    // double tap starts one call attempt.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.call();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_us_button_visit_web, "method 'openWebView'");
    visitWebView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openWebView();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws here, before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    callUsView.setOnClickListener(null);
    callUsView = null;
    visitWebView.setOnClickListener(null);
    visitWebView = null;

    // The base unbind runs last, after this class's listeners are removed.
    super.unbind();
  }
}
