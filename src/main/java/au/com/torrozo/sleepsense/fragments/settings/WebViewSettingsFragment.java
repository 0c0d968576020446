/*
 * Shows a web page in a WebView with JavaScript enabled. It loads url when that is set, and
 * otherwise the string resource given through setResourceIds. Both the done button and a back
 * press routed through popChildFragment ask the CloseListener to close the screen, rather than
 * navigating back within the page.
 */
package au.com.torrozo.sleepsense.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.settings.base.BaseSettingsFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class WebViewSettingsFragment extends BaseSettingsFragment {

  public interface CloseListener {
    void onClose();
  }

  @BindView(R.id.privacy_policy_webview)
  protected WebView webView;

  private CloseListener listener;
  /**
   * urlResId is read only when url is null.
   */
  protected int urlResId;

  protected String url; // Supersedes urlResId

  public static WebViewSettingsFragment newInstance(
      CloseListener listener) {
    WebViewSettingsFragment f = new WebViewSettingsFragment();
    f.listener = listener;
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
    ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    if (url == null) {
      // If neither url nor setResourceIds was set, urlResId is 0 and getString throws
      // Resources.NotFoundException.
      webView.loadUrl(getString(urlResId));
    } else {
      webView.loadUrl(url);
    }
  }

  public void setResourceIds(int urlResId, int titleResId) {
    this.urlResId = urlResId;
    // titleResId is not declared in this class, so it comes from the base class.
    this.titleResId = titleResId;
  }

  @OnClick(R.id.doneButton)
  void doneButtonClick() {
    if (listener != null) {
      listener.onClose();
    }
  }

  @Override
  public boolean popChildFragment() {
    boolean result = false;
    if (listener != null) {
      listener.onClose();
      result = true;
    }

    return result;
  }
}
