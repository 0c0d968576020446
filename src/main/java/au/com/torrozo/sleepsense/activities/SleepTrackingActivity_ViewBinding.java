/*
 * Connects a SleepTrackingActivity to the views in its layout. The constructor looks up each
 * required view under source, stores it in the activity's fields and attaches debounced click
 * listeners that call the activity's handlers for the Bluetooth-off, error and start/stop buttons.
 * unbind reverses this by nulling the activity's fields and detaching the listeners, and may be
 * called only once per binding.
 */
package au.com.torrozo.sleepsense.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SleepTrackingActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; a null value marks the bindings as already cleared.
   */
  private SleepTrackingActivity target;

  /**
   * The three button references are kept only so unbind can remove their listeners afterwards.
   */
  private View bluetoothOffButton;

  private View errorButton;

  private View startStopButton;

  /**
   * Every lookup is required, so a layout missing any of these ids fails here; the quoted string
   * names the field or method in that failure's message.
   */
  public SleepTrackingActivity_ViewBinding(final SleepTrackingActivity target, View source) {
    this.target = target;

    View view;
    target.mClockTimeTextView = Utils.findRequiredViewAsType(source, R.id.sleep_tracking_text_view_clock_time, "field 'mClockTimeTextView'", TextView.class);
    target.mClockAmPmTextView = Utils.findRequiredViewAsType(source, R.id.sleep_tracking_text_view_clock_am_pm, "field 'mClockAmPmTextView'", TextView.class);
    target.mSampleCountTextView = Utils.findRequiredViewAsType(source, R.id.sleep_tracking_text_view_sample_count, "field 'mSampleCountTextView'", TextView.class);
    target.mClockLayout = Utils.findRequiredView(source, R.id.sleep_tracking_layout_tracking, "field 'mClockLayout'");
    target.mConnectingLayout = Utils.findRequiredView(source, R.id.sleep_tracking_layout_connecting, "field 'mConnectingLayout'");
    target.mErrorLayout = Utils.findRequiredView(source, R.id.sleep_tracking_layout_error, "field 'mErrorLayout'");
    target.mBluetoothOffLayout = Utils.findRequiredView(source, R.id.sleep_tracking_layout_bluetooth_off, "field 'mBluetoothOffLayout'");
    target.mConnectingImageView = Utils.findRequiredViewAsType(source, R.id.sleep_tracking_image_view_connecting, "field 'mConnectingImageView'", ImageView.class);
    target.zedsContainer = Utils.findRequiredViewAsType(source, R.id.zeds_container, "field 'zedsContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.sleep_tracking_button_bluetooth_off, "method 'turnOnBluetooth'");
    bluetoothOffButton = view;
    // The debouncing listener drops a click that arrives before the previous click is re-enabled,
    // so a quick double tap calls turnOnBluetooth once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.turnOnBluetooth();
      }
    });
    view = Utils.findRequiredView(source, R.id.sleep_tracking_button_error, "method 'tryAgainButton_onClick'");
    errorButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tryAgainButton_onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sleep_tracking_button_start_stop, "method 'onStopTracking'");
    startStopButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStopTracking();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local first because the field is nulled before the activity's view fields are
    // cleared.
    SleepTrackingActivity target = this.target;
    // A second unbind on the same binding throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClockTimeTextView = null;
    target.mClockAmPmTextView = null;
    target.mSampleCountTextView = null;
    target.mClockLayout = null;
    target.mConnectingLayout = null;
    target.mErrorLayout = null;
    target.mBluetoothOffLayout = null;
    target.mConnectingImageView = null;
    target.zedsContainer = null;

    // The anonymous listeners capture target, so removing them stops the buttons from keeping the
    // activity reachable.
    bluetoothOffButton.setOnClickListener(null);
    bluetoothOffButton = null;
    errorButton.setOnClickListener(null);
    errorButton = null;
    startStopButton.setOnClickListener(null);
    startStopButton = null;
  }
}
