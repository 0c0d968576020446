/*
 * Binds WebViewSettingsFragment's web view and done button on top of the title and back-button
 * bindings made by BaseSettingsFragment_ViewBinding, and undoes them in unbind.
 */
package au.com.torrozo.sleepsense.fragments.settings;

import android.view.View;
import android.webkit.WebView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.settings.base.BaseSettingsFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WebViewSettingsFragment_ViewBinding extends BaseSettingsFragment_ViewBinding {
  private WebViewSettingsFragment target;

  private View doneButtonView;

  public WebViewSettingsFragment_ViewBinding(final WebViewSettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Required lookups throw if the view is missing, naming the field or method in the message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.privacy_policy_webview, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.doneButton, "method 'doneButtonClick'");
    doneButtonView = view;
    // The debouncing listener ignores a second tap that arrives before the first one's reset runs,
    // so a double tap calls doneButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doneButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    WebViewSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    doneButtonView.setOnClickListener(null);
    doneButtonView = null;

    super.unbind();
  }
}
