/*
 * A settings screen with two actions: calling the support number and asking the host to open a web
 * view. The call path checks the CALL_PHONE permission. If it is granted, the call starts
 * directly. Otherwise the permission is requested with code 123, and the result calls call() again
 * only on a grant. The web action goes through a listener supplied to newInstance.
 */
package au.com.torrozo.sleepsense.fragments.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.settings.base.BaseSettingsFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class ContactUsSettingsFragment extends BaseSettingsFragment {
  private WebViewOpenListener listener;

  public interface WebViewOpenListener {
    public void onWebViewRequested();
  }

  public static ContactUsSettingsFragment newInstance(WebViewOpenListener listener) {
    ContactUsSettingsFragment f = new ContactUsSettingsFragment();
    // The listener is kept only in a field, not in the arguments, so an instance the system
    // recreates has a null listener and openWebView does nothing.
    f.listener = listener;
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mTitleTextView.setText(R.string.settings_support_contact_us);
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // 123 matches the request code used in call(), and any other code is ignored.
    if (requestCode == 123) {
      // An empty grantResults means the request was cancelled. That and a denial both leave the
      // screen as it is, with no call placed.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        call();
      }
    }
  }

  @OnClick(R.id.contact_us_button_call_us)
  void call() {
    Uri uri = telUri(getResources().getString(R.string.contact_us_number));
    Intent intent = new Intent(Intent.ACTION_CALL);
    intent.setData(uri);

    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
        == PackageManager.PERMISSION_GRANTED) {
      startActivity(intent);
    } else {
      // Requesting through the fragment routes the answer to this fragment's
      // onRequestPermissionsResult.
      requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 123);
    }
  }

  @OnClick(R.id.contact_us_button_visit_web)
  void openWebView() {
    if (listener != null) {
      listener.onWebViewRequested();
    }
  }

  private Uri telUri(String number) {
    // The number is appended to "tel:" as it stands, with no encoding.
    return Uri.parse("tel:" + number);
  }
}
