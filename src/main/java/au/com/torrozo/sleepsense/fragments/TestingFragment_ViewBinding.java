/*
 * Puts the testing fragment's log RecyclerView and connect/disconnect button into its fields and
 * sends button clicks to connectOrDisconnect through a debounced listener. unbind drops both
 * fields and the listener, and a second call to unbind throws.
 */
package au.com.torrozo.sleepsense.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestingFragment_ViewBinding implements Unbinder {
  private TestingFragment target;

  private View connectDisconnectView;

  public TestingFragment_ViewBinding(final TestingFragment target, View source) {
    this.target = target;

    View view;
    target.mLogRecyclerView = Utils.findRequiredViewAsType(source, R.id.socket_recycler_view_log, "field 'mLogRecyclerView'", RecyclerView.class);
    // One lookup serves both the button field and the click handler, so the description names both
    // in the error thrown when the id is absent.
    view = Utils.findRequiredView(source, R.id.socket_button_connect_disconnect, "field 'mConnectDisconnectButton' and method 'connectOrDisconnect'");
    // castView throws if the view at this id is not a Button, instead of storing a view of the
    // wrong type.
    target.mConnectDisconnectButton = Utils.castView(view, R.id.socket_button_connect_disconnect, "field 'mConnectDisconnectButton'", Button.class);
    connectDisconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.connectOrDisconnect();
      }
    });
  }

  @Override
  public void unbind() {
    TestingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogRecyclerView = null;
    target.mConnectDisconnectButton = null;

    // Removing the listener stops the button from calling into the fragment after unbind.
    connectDisconnectView.setOnClickListener(null);
    connectDisconnectView = null;
  }
}
