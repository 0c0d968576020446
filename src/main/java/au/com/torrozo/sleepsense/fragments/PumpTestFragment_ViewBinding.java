/*
 * Connects a PumpTestFragment to its layout's buttons through Butter Knife helpers, and later
 * undoes that link. The constructor binds four buttons that each fill a fragment field and forward
 * debounced clicks to connectOrDisconnect, inflate, deflate and stop. It binds the two toggle
 * buttons as fields only. unbind may run once; it nulls all six fields and detaches the four
 * listeners kept in this object's fields.
 */
package au.com.torrozo.sleepsense.fragments;

import android.view.View;
import android.widget.Button;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PumpTestFragment_ViewBinding implements Unbinder {
  private PumpTestFragment target;
  /**
   * These are the views given listeners, retained so unbind can detach them; the two toggle
   * buttons have no listener and so no field here.
   */
  private View viewConnectDisconnect;
  private View viewInflate;
  private View viewDeflate;
  private View viewStop;

  public PumpTestFragment_ViewBinding(PumpTestFragment target, View source) {
    this.target = target;

    View view;
    // One lookup supplies both the typed field and the listener target, and the quoted text names
    // both, so a missing id reports which field and method needed it.
    view = Utils.findRequiredView(source, R.id.pump_test_button_connect_disconnect, "field 'mConnectDisconnectButton' and method 'connectOrDisconnect'");
    target.mConnectDisconnectButton = Utils.castView(view, R.id.pump_test_button_connect_disconnect, "field 'mConnectDisconnectButton'", Button.class);
    viewConnectDisconnect = view;
    // The listener is debounced, so a double tap calls connectOrDisconnect once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.connectOrDisconnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.pump_test_button_inflate, "field 'mInflateButton' and method 'inflate'");
    target.mInflateButton = Utils.castView(view, R.id.pump_test_button_inflate, "field 'mInflateButton'", Button.class);
    viewInflate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.inflate();
      }
    });
    view = Utils.findRequiredView(source, R.id.pump_test_button_deflate, "field 'mDeflateButton' and method 'deflate'");
    target.mDeflateButton = Utils.castView(view, R.id.pump_test_button_deflate, "field 'mDeflateButton'", Button.class);
    viewDeflate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.deflate();
      }
    });
    view = Utils.findRequiredView(source, R.id.pump_test_button_stop, "field 'mStopButton' and method 'stop'");
    target.mStopButton = Utils.castView(view, R.id.pump_test_button_stop, "field 'mStopButton'", Button.class);
    viewStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.stop();
      }
    });
    // The toggle buttons are bound as fields only; no listener is attached to them here.
    target.mToggleLeftButton = Utils.findRequiredViewAsType(source, R.id.pump_test_button_toggle_left, "field 'mToggleLeftButton'", Button.class);
    target.mToggleRightButton = Utils.findRequiredViewAsType(source, R.id.pump_test_button_toggle_right, "field 'mToggleRightButton'", Button.class);
  }

  @Override
  public void unbind() {
    PumpTestFragment target = this.target;
    // Repeat calls throw because the first call nulls target on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConnectDisconnectButton = null;
    target.mInflateButton = null;
    target.mDeflateButton = null;
    target.mStopButton = null;
    target.mToggleLeftButton = null;
    target.mToggleRightButton = null;

    // The listeners hold the constructor's target directly, so leaving them attached would keep
    // the fragment reachable from its views after unbind.
    viewConnectDisconnect.setOnClickListener(null);
    viewConnectDisconnect = null;
    viewInflate.setOnClickListener(null);
    viewInflate = null;
    viewDeflate.setOnClickListener(null);
    viewDeflate = null;
    viewStop.setOnClickListener(null);
    viewStop = null;
  }
}
