/*
 * Connects the views of a layout to the matching fields of a BaseTestFragment and routes each
 * button's clicks to a fragment method. The constructor looks up every required view under the
 * given root, casts it, stores it on the fragment and installs a click listener. The same View is
 * also kept in a private field so that unbind can still remove its listener after the fragment's
 * fields have been set to null. Call unbind once, when the fragment's views are torn down, and
 * only after the constructor has run.
 */
package au.com.torrozo.sleepsense.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BaseTestFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment being bound; unbind sets it to null, and a null value marks the bindings as
   * already cleared.
   */
  private BaseTestFragment target;

  /**
   * Keeps the connect/disconnect button for unbind. The fragment's own reference to it is set to
   * null first, so this is the only handle left for removing the listener; each view field below
   * does the same for its button.
   */
  private View viewConnectDisconnect;

  private View viewHeadUp;

  private View viewHeadDown;

  private View viewFootUp;

  private View viewFootDown;

  private View viewHeadIncrease;

  private View viewHeadDecrease;

  private View viewFootIncrease;

  private View viewFootDecrease;

  private View viewMotorStop;

  private View viewPresetFlat;

  private View viewPresetLounge;

  private View viewPresetTV;

  private View viewPresetZeroG;

  private View viewWholeBody;

  private View viewTimer;

  /**
   * Binds every view in one pass, in layout-field order. If any id is absent from source, the
   * lookup throws and the binding stops there, leaving the earlier fields set.
   */
  public BaseTestFragment_ViewBinding(final BaseTestFragment target, View source) {
    this.target = target;

    View view;
    // The log RecyclerView gets no click listener, so unlike the buttons it needs no private View
    // field for unbind.
    target.mLogRecyclerView = Utils.findRequiredViewAsType(source, R.id.base_test_recycler_view_log, "field 'mLogRecyclerView'", RecyclerView.class);
    // The description string only feeds the exception message that reports a missing view, naming
    // both the field and the click method that depend on this id.
    view = Utils.findRequiredView(source, R.id.base_test_button_connect_disconnect, "field 'mConnectDisconnectButton' and method 'connectOrDisconnect'");
    // Casting separately from the lookup lets a wrong widget type for this id fail with a message
    // that names the field, rather than with a bare ClassCastException.
    target.mConnectDisconnectButton = Utils.castView(view, R.id.base_test_button_connect_disconnect, "field 'mConnectDisconnectButton'", Button.class);
    viewConnectDisconnect = view;
    // DebouncingOnClickListener, from ButterKnife, drops a click that arrives while an earlier
    // click is still being handled, so a rapid double tap runs connectOrDisconnect once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.connectOrDisconnect();
      }
    });
    // The head and foot up/down buttons follow the same find, cast, keep and listen pattern, each
    // calling its own fragment method.
    view = Utils.findRequiredView(source, R.id.base_test_button_head_up, "field 'mHeadUpButton' and method 'headUpClicked'");
    target.mHeadUpButton = Utils.castView(view, R.id.base_test_button_head_up, "field 'mHeadUpButton'", Button.class);
    viewHeadUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.headUpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_test_button_head_down, "field 'mHeadDownButton' and method 'headDownClicked'");
    target.mHeadDownButton = Utils.castView(view, R.id.base_test_button_head_down, "field 'mHeadDownButton'", Button.class);
    viewHeadDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.headDownClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_test_button_foot_up, "field 'mFootUpButton' and method 'footUpClicked'");
    target.mFootUpButton = Utils.castView(view, R.id.base_test_button_foot_up, "field 'mFootUpButton'", Button.class);
    viewFootUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.footUpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_test_button_foot_down, "field 'mFootDownButton' and method 'footDownClicked'");
    target.mFootDownButton = Utils.castView(view, R.id.base_test_button_foot_down, "field 'mFootDownButton'", Button.class);
    viewFootDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.footDownClicked();
      }
    });
    // The increase and decrease buttons are bound the same way. Their fragment fields carry no
    // Button suffix, so the field names in these strings must match the fragment exactly.
    view = Utils.findRequiredView(source, R.id.base_test_button_head_increase, "field 'mHeadIncrease' and method 'headIncreaseClicked'");
    target.mHeadIncrease = Utils.castView(view, R.id.base_test_button_head_increase, "field 'mHeadIncrease'", Button.class);
    viewHeadIncrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.headIncreaseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_test_button_head_decrease, "field 'mHeadDecrease' and method 'headDecreaseClicked'");
    target.mHeadDecrease = Utils.castView(view, R.id.base_test_button_head_decrease, "field 'mHeadDecrease'", Button.class);
    viewHeadDecrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.headDecreaseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_test_button_foot_increase, "field 'mFootIncrease' and method 'footIncreaseClicked'");
    target.mFootIncrease = Utils.castView(view, R.id.base_test_button_foot_increase, "field 'mFootIncrease'", Button.class);
    viewFootIncrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.footIncreaseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_test_button_foot_decrease, "field 'mFootDecrease' and method 'footDecreaseClicked'");
    target.mFootDecrease = Utils.castView(view, R.id.base_test_button_foot_decrease, "field 'mFootDecrease'", Button.class);
    viewFootDecrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.footDecreaseClicked();
      }
    });
    // The motor stop button goes through the same debounced listener, so a second quick tap on
    // stop is ignored while the first is being handled.
    view = Utils.findRequiredView(source, R.id.base_test_button_motor_stop, "field 'mMotorStopButton' and method 'motorStopClicked'");
    target.mMotorStopButton = Utils.castView(view, R.id.base_test_button_motor_stop, "field 'mMotorStopButton'", Button.class);
    viewMotorStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.motorStopClicked();
      }
    });
    // The four preset buttons (flat, lounge, TV, zero G) each call a separate fragment method.
    // Adding a preset means adding a View field, a block here and matching lines in unbind.
    view = Utils.findRequiredView(source, R.id.base_test_button_preset_flat, "field 'mPresetFlatButton' and method 'presetFlatClicked'");
    target.mPresetFlatButton = Utils.castView(view, R.id.base_test_button_preset_flat, "field 'mPresetFlatButton'", Button.class);
    viewPresetFlat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.presetFlatClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_test_button_preset_lounge, "field 'mPresetLoungeButton' and method 'presetLoungeClicked'");
    target.mPresetLoungeButton = Utils.castView(view, R.id.base_test_button_preset_lounge, "field 'mPresetLoungeButton'", Button.class);
    viewPresetLounge = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.presetLoungeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_test_button_preset_tv, "field 'mPresetTVButton' and method 'presetTVClicked'");
    target.mPresetTVButton = Utils.castView(view, R.id.base_test_button_preset_tv, "field 'mPresetTVButton'", Button.class);
    viewPresetTV = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.presetTVClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_test_button_preset_zero_g, "field 'mPresetZeroGButton' and method 'presetZeroGClicked'");
    target.mPresetZeroGButton = Utils.castView(view, R.id.base_test_button_preset_zero_g, "field 'mPresetZeroGButton'", Button.class);
    viewPresetZeroG = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.presetZeroGClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_test_button_whole_body, "field 'mWholeBodyButton' and method 'wholeBodyClicked'");
    target.mWholeBodyButton = Utils.castView(view, R.id.base_test_button_whole_body, "field 'mWholeBodyButton'", Button.class);
    viewWholeBody = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.wholeBodyClicked();
      }
    });
    // The timer button is the last binding. If its id is missing, every earlier field and listener
    // stays set while the constructor throws.
    view = Utils.findRequiredView(source, R.id.base_test_button_timer, "field 'mTimerButton' and method 'timerClicked'");
    target.mTimerButton = Utils.castView(view, R.id.base_test_button_timer, "field 'mTimerButton'", Button.class);
    viewTimer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.timerClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BaseTestFragment target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field resets means that if a later line throws, a retry still
    // reports the bindings as cleared instead of repeating the work.
    this.target = null;

    // Every field the constructor assigned is set to null here, including the RecyclerView, which
    // never had a listener.
    target.mLogRecyclerView = null;
    target.mConnectDisconnectButton = null;
    target.mHeadUpButton = null;
    target.mHeadDownButton = null;
    target.mFootUpButton = null;
    target.mFootDownButton = null;
    target.mHeadIncrease = null;
    target.mHeadDecrease = null;
    target.mFootIncrease = null;
    target.mFootDecrease = null;
    target.mMotorStopButton = null;
    target.mPresetFlatButton = null;
    target.mPresetLoungeButton = null;
    target.mPresetTVButton = null;
    target.mPresetZeroGButton = null;
    target.mWholeBodyButton = null;
    target.mTimerButton = null;

    // Listeners are removed through the kept View fields, since the fragment's button fields were
    // already set to null above. Each view field is then cleared so this binder holds no views
    // either.
    viewConnectDisconnect.setOnClickListener(null);
    viewConnectDisconnect = null;
    viewHeadUp.setOnClickListener(null);
    viewHeadUp = null;
    viewHeadDown.setOnClickListener(null);
    viewHeadDown = null;
    viewFootUp.setOnClickListener(null);
    viewFootUp = null;
    viewFootDown.setOnClickListener(null);
    viewFootDown = null;
    viewHeadIncrease.setOnClickListener(null);
    viewHeadIncrease = null;
    viewHeadDecrease.setOnClickListener(null);
    viewHeadDecrease = null;
    viewFootIncrease.setOnClickListener(null);
    viewFootIncrease = null;
    viewFootDecrease.setOnClickListener(null);
    viewFootDecrease = null;
    viewMotorStop.setOnClickListener(null);
    viewMotorStop = null;
    viewPresetFlat.setOnClickListener(null);
    viewPresetFlat = null;
    viewPresetLounge.setOnClickListener(null);
    viewPresetLounge = null;
    viewPresetTV.setOnClickListener(null);
    viewPresetTV = null;
    viewPresetZeroG.setOnClickListener(null);
    viewPresetZeroG = null;
    viewWholeBody.setOnClickListener(null);
    viewWholeBody = null;
    viewTimer.setOnClickListener(null);
    viewTimer = null;
  }
}
