/*
 * Builds a debug screen for the base whose address the profile holds when the view is created.
 * connectOrDisconnect() toggles a local connected flag and the button text. send() passes commands
 * to the base only while that flag is set. Every result goes through run(), which observes on the
 * main thread, is bound to the fragment lifecycle, and adds a done or failed line to the top of
 * the log list that the adapter shows.
 */
package au.com.torrozo.sleepsense.fragments;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.device.control.Command;
import au.com.torrozo.sleepsense.device.control.PresetController;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import butterknife.ButterKnife;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Test console of the paired bed base: connect or disconnect, send each base command, and a log
 * of what happened, newest first.
 */
public class BaseTestFragment extends RxLifecycleFragment {

    RecyclerView mLogRecyclerView;
    Button mConnectDisconnectButton, mHeadUpButton, mHeadDownButton, mFootUpButton, mFootDownButton,
            mHeadIncrease, mHeadDecrease, mFootIncrease, mFootDecrease, mMotorStopButton, mPresetFlatButton,
            mPresetLoungeButton, mPresetTVButton, mPresetZeroGButton, mWholeBodyButton, mTimerButton;

    /**
     * Shares one list with log(): the adapter is handed the same list again after each insertion.
     */
    private final DebugFragment.LogAdapter adapter = new DebugFragment.LogAdapter();
    private final List<String> log = new ArrayList<>();
    /**
     * Stays null when no base address was saved, and is not reloaded if the profile changes while
     * the view exists.
     */
    private PresetController base;
    /**
     * Becomes true when connecting starts, not when the connection is confirmed, so commands are
     * sent from that moment on.
     */
    private boolean connected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_test, container, false);
        ButterKnife.bind(this, view);
        mLogRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLogRecyclerView.setAdapter(adapter);
        adapter.setLines(log);
        String address = UserProfile.getInstance().getBaseAddress();
        if (address != null) {
            // A new controller is built each time the view is created.
            base = new PresetController(getContext(), BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        }
        return view;
    }

    private void log(String line) {
        // Index 0 puts the newest line first; passing the list again makes the adapter refresh.
        log.add(0, line);
        adapter.setLines(log);
    }

    private void run(final String name, Flowable<?> command) {
        // Results move to the main thread before the log is touched, and bindToLifecycle ends the
        // subscription with the fragment, so no line is added after the fragment is gone.
        command.observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object acknowledged) {
                        // Runs once for each item the command emits; a command that only completes
                        // logs nothing.
                        log(getString(R.string.test_log_done, name));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        // Shows the error's toString(), which gives its class and message.
                        log(getString(R.string.test_log_failed, name, error.toString()));
                    }
                });
    }

    void connectOrDisconnect() {
        if (base == null) {
            // Without a saved base, only a message is logged.
            log(getString(R.string.control_no_device));
        } else if (connected) {
            // The disconnect is not awaited; the log records it straight away.
            base.disconnect();
            connected = false;
            mConnectDisconnectButton.setText(R.string.test_connect);
            log(getString(R.string.test_log_disconnected));
        } else {
            connected = true;
            mConnectDisconnectButton.setText(R.string.test_disconnect);
            // A failed connect shows up only as a log line; the flag and the button already read
            // as connected.
            run(getString(R.string.test_connect), base.connectDevice());
        }
    }

    private void send(Command command) {
        if (!connected) {
            // Nothing is sent; the log names the command instead.
            log(getString(R.string.test_log_not_connected, command.name()));
        } else {
            run(command.name(), base.sendCommand(command));
        }
    }

    void headUpClicked() { send(Command.HEAD_POSITION_UP); }
    void headDownClicked() { send(Command.HEAD_POSITION_DOWN); }
    void footUpClicked() { send(Command.FOOT_POSITION_UP); }
    void footDownClicked() { send(Command.FOOT_POSITION_DOWN); }
    void headIncreaseClicked() { send(Command.HEAD_MASSAGE_INCREASE); }
    void headDecreaseClicked() { send(Command.HEAD_MASSAGE_DECREASE); }
    void footIncreaseClicked() { send(Command.FOOT_MASSAGE_INCREASE); }
    void footDecreaseClicked() { send(Command.FOOT_MASSAGE_DECREASE); }
    void motorStopClicked() { send(Command.MOTOR_STOP); }
    void presetFlatClicked() { send(Command.PRESET_FLAT); }
    void presetLoungeClicked() { send(Command.PRESET_LOUNGE); }
    void presetTVClicked() { send(Command.PRESET_TV); }
    void presetZeroGClicked() { send(Command.PRESET_ZEROG); }
    void wholeBodyClicked() { send(Command.MASSAGE_ALL_INTENSITY_STEP); }
    void timerClicked() { send(Command.MASSAGE_TIMER); }
}
