/*
 * Gives bed control screens controllers for the paired base and pump, plus a message layout that
 * reports a command's progress. A subclass supplies the layout, gets a command from base() or
 * pump(), and passes it to send(). The layout shows progress, hides on completion and then runs
 * the callback, or shows a failure with a retry action. The last command and callback are kept so
 * that progressAction() can subscribe to them again.
 */
package au.com.torrozo.sleepsense.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.device.control.PresetController;
import au.com.torrozo.sleepsense.device.status.StatusController;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.logging.LogHelper;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * A bed control screen: sends its commands to the paired base or pump and shows their progress,
 * with a retry when one fails.
 */
public abstract class BedControlFragment extends RxLifecycleFragment {

    ImageView mProgressImageView;
    View mHeaderLayout;
    View mLayout;
    TextView mMessageTextView;
    TextView mActionTextView;

    private Unbinder unbinder;
    private PresetController base;
    private StatusController pump;
    /**
     * Stored even when null, so a retry after a missing device does nothing.
     */
    private Flowable<?> lastCommand;
    private Action lastDone;

    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        // The message layout stays hidden until a command is sent.
        mLayout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    private static BluetoothDevice device(String address) {
        // A null address gives null, which base() and pump() take to mean no device.
        return address == null ? null : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /**
     * The base the profile names now; null when it names none.
     */
    protected PresetController base() {
        BluetoothDevice device = device(UserProfile.getInstance().getBaseAddress());
        if (device == null) {
            base = null;
        } else if (base == null || !base.getAddress().equals(device.getAddress())) {
            base = new PresetController(getContext(), device);
        }
        return base;
    }

    /**
     * The pump the profile names now; null when it names none.
     */
    protected StatusController pump() {
        BluetoothDevice device = device(UserProfile.getInstance().getPumpAddress());
        if (device == null) {
            // Same rule as base(): when no address is stored, the cached pump is dropped.
            pump = null;
        } else if (pump == null || !pump.getAddress().equals(device.getAddress())) {
            pump = new StatusController(getContext(), device);
        }
        return pump;
    }

    protected void send(Flowable<?> command) {
        // No follow-up action: completion only hides the message layout.
        send(command, new Action() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Shows the progress until the device acknowledges the command, then runs onDone; a failure
     * leaves a message and a retry.
     */
    protected void send(final Flowable<?> command, final Action onDone) {
        lastCommand = command;
        lastDone = onDone;
        // A null command means the caller found no device; this message offers no retry.
        if (command == null) {
            showMessage(R.string.control_no_device, false);
            return;
        }
        showMessage(R.string.control_sending, false);
        command.observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object acknowledged) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        LogHelper.logInfo("Command failed: %s", error);
                        // Only this error path offers a retry.
                        showMessage(R.string.control_failed, true);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Hidden before onDone runs, so onDone can show a message of its own.
                        mLayout.setVisibility(View.GONE);
                        onDone.run();
                    }
                });
    }

    private void showMessage(int messageResId, boolean canRetry) {
        mLayout.setVisibility(View.VISIBLE);
        mMessageTextView.setText(messageResId);
        // The retry text and the progress image are never shown together: canRetry shows the
        // action and hides the image, otherwise the reverse.
        mActionTextView.setVisibility(canRetry ? View.VISIBLE : View.GONE);
        mProgressImageView.setVisibility(canRetry ? View.GONE : View.VISIBLE);
    }

    void progressAction() {
        if (lastCommand != null) {
            // Subscribes to the same Flowable and callback again; whether the device work repeats
            // depends on that Flowable.
            send(lastCommand, lastDone);
        }
    }
}
