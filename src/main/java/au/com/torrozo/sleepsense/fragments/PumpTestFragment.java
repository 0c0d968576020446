/*
 * Test console for the paired pump. A StatusController is made in onCreateView only when a pump
 * address is saved. Connect, inflate, deflate and stop all go through run, which marks the screen
 * connected on each item emitted and, on error, shows a toast and re-reads the connection state.
 * Inflate, deflate and stop act on the side picked with the toggles, which starts on the left.
 */
package au.com.torrozo.sleepsense.fragments;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.bluetooth.pump.PumpModels;
import au.com.torrozo.sleepsense.device.status.StatusController;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import butterknife.ButterKnife;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Test console of the paired pump: connect or disconnect, pick a side, inflate, deflate, stop.
 */
public class PumpTestFragment extends RxLifecycleFragment {

    Button mConnectDisconnectButton;
    Button mInflateButton;
    Button mDeflateButton;
    Button mStopButton;
    Button mToggleLeftButton;
    Button mToggleRightButton;

    /**
     * Null when no pump is paired; connectOrDisconnect checks for that case.
     */
    private StatusController pump;
    /**
     * Side used by inflate, deflate and stop; the field keeps its value across view recreation.
     */
    private PumpModels.PumpSide side = PumpModels.PumpSide.Left;

    public static Fragment newInstance() {
        return new PumpTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pump_test, container, false);
        ButterKnife.bind(this, view);
        String address = UserProfile.getInstance().getPumpAddress();
        if (address != null) {
            pump = new StatusController(getContext(), BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        }
        mToggleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSide(PumpModels.PumpSide.Left);
            }
        });
        mToggleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSide(PumpModels.PumpSide.Right);
            }
        });
        // Applies the remembered side to the toggles on each new view.
        selectSide(side);
        // The screen starts disconnected, even if the pump is already connected, until a connect
        // succeeds.
        showConnected(false);
        return view;
    }

    private void selectSide(PumpModels.PumpSide side) {
        this.side = side;
        mToggleLeftButton.setSelected(side == PumpModels.PumpSide.Left);
        mToggleRightButton.setSelected(side == PumpModels.PumpSide.Right);
    }

    private void showConnected(boolean connected) {
        mConnectDisconnectButton.setText(connected ? R.string.test_disconnect : R.string.test_connect);
        // These buttons are enabled only after run sees a success, which needs a pump, so inflate,
        // deflate and stop run only with a non-null pump.
        mInflateButton.setEnabled(connected);
        mDeflateButton.setEnabled(connected);
        mStopButton.setEnabled(connected);
    }

    void connectOrDisconnect() {
        if (pump == null) {
            Toast.makeText(getContext(), R.string.control_no_device, Toast.LENGTH_SHORT).show();
        } else if (pump.isConnected()) {
            // Disconnect updates the screen at once, with no acknowledgement.
            pump.disconnect();
            showConnected(false);
        } else {
            run(pump.connectDevice());
        }
    }

    private void run(Flowable<?> command) {
        // The subscription is never stored or disposed, so a command runs to its end.
        command.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object acknowledged) {
                        // Any acknowledgement, including one for inflate or deflate, marks the
                        // screen connected.
                        showConnected(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        Toast.makeText(getContext(), R.string.control_failed, Toast.LENGTH_SHORT).show();
                        // After a failure the buttons follow the pump's actual state, so a failed
                        // inflate on a live connection leaves them enabled.
                        showConnected(pump.isConnected());
                    }
                });
    }

    void inflate() {
        run(pump.inflate(side));
    }

    void deflate() {
        run(pump.deflate(side));
    }

    void stop() {
        run(pump.stop(side));
    }
}
