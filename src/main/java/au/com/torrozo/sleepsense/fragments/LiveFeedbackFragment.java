/*
 * Draws a live trace of the paired tracker's signal. Start opens a StreamingDevice to the saved
 * tracker address and feeds each signal value, shifted and scaled, to the graph on the main
 * thread. Stop, or any stream error, disposes the subscription and swaps the enabled state of the
 * two buttons back. The subscription is also bound to the fragment's lifecycle, so it ends with
 * the fragment even without Stop.
 */
package au.com.torrozo.sleepsense.fragments;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.activities.HelpActivity;
import au.com.torrozo.sleepsense.device.stream.StreamingDevice;
import au.com.torrozo.sleepsense.device.stream.TrackerDataSource;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.logging.LogHelper;
import au.com.torrozo.sleepsense.widgets.LiveFeedbackGraph;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * A live trace of the paired tracker's signal between Start and Stop.
 */
public class LiveFeedbackFragment extends RxLifecycleFragment {

    LiveFeedbackGraph mLiveFeedbackGraph;
    Button mStartButton;
    Button mStopButton;

    private Unbinder unbinder;
    /**
     * Current stream subscription; stays null until the first Start.
     */
    private Disposable trace;

    public static LiveFeedbackFragment newInstance() {
        return new LiveFeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_feedback, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Stop starts disabled because nothing is streaming until Start is pressed.
        mStopButton.setEnabled(false);
        return view;
    }

    void onClickStart() {
        String address = UserProfile.getInstance().getTrackerAddress();
        // Without a paired tracker Start does nothing and the buttons stay as they are.
        if (address == null) {
            return;
        }
        mStartButton.setEnabled(false);
        mStopButton.setEnabled(true);
        // A new StreamingDevice is built on each Start, so no device state carries over between
        // runs.
        trace = new StreamingDevice(getContext(), BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
                .recordActivity()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<TrackerDataSource.TrackerSignal>bindToLifecycle())
                .subscribe(new Consumer<TrackerDataSource.TrackerSignal>() {
                    @Override
                    public void accept(TrackerDataSource.TrackerSignal signal) {
                        // Signals without a value are skipped and leave no point on the graph.
                        if (signal.getValue() != null) {
                            // Centred on the middle of the 16-bit range.
                            mLiveFeedbackGraph.addPrimaryValue(Math.round((signal.getValue() - 0.5f) * 1024));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        LogHelper.logInfo("Live feedback stopped: %s", error);
                        // An error ends the stream, so the same reset as a manual Stop runs.
                        onClickStop();
                    }
                });
    }

    void onClickStop() {
        if (trace != null) {
            // Dispose also covers a stream that already ended with an error, so Stop can always
            // run.
            trace.dispose();
        }
        mStartButton.setEnabled(true);
        mStopButton.setEnabled(false);
    }

    void onClickHelp() {
        startActivity(HelpActivity.newIntent(getContext(), R.string.tracker_help_url, R.string.settings_troubleshooting_tracker_button));
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }
}
