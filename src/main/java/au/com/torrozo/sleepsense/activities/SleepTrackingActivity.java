/*
 * Night tracking screen that checks Bluetooth and the paired tracker address, connects through
 * StreamingDevice and receives tracker signals on the main thread. Each signal becomes two
 * little-endian bytes in a force file inside the session folder named by startTime; the file opens
 * on the first signal. One of four state layouts shows at a time, moving from connecting to the
 * clock once data arrives, or to error when the stream fails. On stop the stream is disposed, the
 * file closed, start and end times written to a metadata file, and the analysis run.
 */
package au.com.torrozo.sleepsense.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Date;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.bluetooth.BleScanner;
import au.com.torrozo.sleepsense.device.stream.StreamingDevice;
import au.com.torrozo.sleepsense.device.stream.TrackerDataSource;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.logging.LogHelper;
import butterknife.BindView;
import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Records the night from the paired tracker into a session folder, as 16-bit force samples, while
 * showing the clock and the sample count. Stop ends the session and runs the sleep analysis.
 */
public class SleepTrackingActivity extends BaseActivity {

    @BindView(R.id.sleep_tracking_text_view_clock_time) TextView mClockTimeTextView;
    @BindView(R.id.sleep_tracking_text_view_clock_am_pm) TextView mClockAmPmTextView;
    @BindView(R.id.sleep_tracking_text_view_sample_count) TextView mSampleCountTextView;
    @BindView(R.id.sleep_tracking_layout_tracking) View mClockLayout;
    @BindView(R.id.sleep_tracking_layout_connecting) View mConnectingLayout;
    @BindView(R.id.sleep_tracking_layout_error) View mErrorLayout;
    @BindView(R.id.sleep_tracking_layout_bluetooth_off) View mBluetoothOffLayout;
    @BindView(R.id.sleep_tracking_image_view_connecting) ImageView mConnectingImageView;
    @BindView(R.id.zeds_container) FrameLayout zedsContainer;

    /**
     * Clock ticks repost themselves every second until onDestroy removes them.
     */
    private final Handler clock = new Handler();
    /**
     * Set when the activity object is created; it names the session folder and its files, and is
     * written as the start time in the metadata.
     */
    private final long startTime = System.currentTimeMillis();
    private Disposable recording;
    private OutputStream samples;
    private int sampleCount;
    /**
     * Kept across signals so that a signal without a value repeats it; it stays 0 until the first
     * real value.
     */
    private int lastSample;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_tracking);
        ButterKnife.bind(this);
        updateClock();
        startTracking();
    }

    private void updateClock() {
        Date now = new Date();
        mClockTimeTextView.setText(DateFormat.format("h:mm", now));
        mClockAmPmTextView.setText(DateFormat.format("a", now));
        clock.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateClock();
            }
        }, 1000);
    }

    private void showState(View layout) {
        // Exactly one of the four layouts stays visible; a view not in this list would hide all
        // four.
        for (View state : new View[]{mClockLayout, mConnectingLayout, mErrorLayout, mBluetoothOffLayout}) {
            state.setVisibility(state == layout ? View.VISIBLE : View.GONE);
        }
    }

    private void startTracking() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String address = UserProfile.getInstance().getTrackerAddress();
        // Bluetooth is checked before the address, so a missing adapter or Bluetooth being off
        // shows the turn-on layout even when no tracker is paired.
        if (adapter == null || !adapter.isEnabled()) {
            showState(mBluetoothOffLayout);
        } else if (address == null) {
            showState(mErrorLayout);
        } else {
            showState(mConnectingLayout);
            // The disposable is kept so stop, retry and onDestroy can end the stream; observeOn
            // moves signal handling to the main thread, where the views and the output stream are
            // used.
            recording = new StreamingDevice(this, adapter.getRemoteDevice(address)).recordActivity()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<TrackerDataSource.TrackerSignal>() {
                        @Override
                        public void accept(TrackerDataSource.TrackerSignal signal) throws IOException {
                            // An IOException thrown while writing reaches the error consumer
                            // below, which ends the subscription and shows the error layout.
                            record(signal);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) {
                            LogHelper.logInfo("Tracking stopped: %s", error);
                            showState(mErrorLayout);
                        }
                    });
        }
    }

    /**
     * A signal padded for lost samples repeats the last sample, so samples stay evenly spaced.
     */
    private void record(TrackerDataSource.TrackerSignal signal) throws IOException {
        if (samples == null) {
            // Created lazily, so a session that never gets a signal has no force file and samples
            // stays null.
            samples = new FileOutputStream(SleepRepository.getInstance().sessionFile(startTime, "force", "uint16"));
        }
        if (signal.getValue() != null) {
            // Scales the value to 16 bits, e.g. 0.5 × 65535 = 32767.5 rounds to 32768, and 1 gives
            // 65535.
            lastSample = Math.round(signal.getValue() * 65535);
        }
        // Low byte first, then high: 32768 is written as 0x00 then 0x80, since write keeps only
        // the low 8 bits of the int.
        samples.write(lastSample & 0xFF);
        samples.write(lastSample >> 8);
        sampleCount++;
        // Each sample switches to the clock layout, so the screen leaves connecting as soon as
        // data flows.
        showState(mClockLayout);
        mSampleCountTextView.setText(getResources().getQuantityString(R.plurals.sleep_tracking_sample_count, sampleCount, sampleCount));
    }

    /**
     * Asks the system to turn Bluetooth on (since Android 13 an app cannot switch it itself), and
     * tracks once it is on.
     */
    void turnOnBluetooth() {
        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        // take(1) ends the wait after the first power-on event, so tracking starts only once.
        BleScanner.waitForPowerOn().take(1).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object on) {
                startTracking();
            }
        });
    }

    void tryAgainButton_onClick() {
        // The old stream is disposed before a new one starts; samples, sampleCount and lastSample
        // carry over, so a retry appends to the same session file.
        stopRecording();
        startTracking();
    }

    /**
     * A session with samples is closed with its start and end times and analysed; one without is
     * dropped.
     */
    void onStopTracking() {
        stopRecording();
        // startTime selects the same folder the force file was created in.
        File folder = SleepRepository.getInstance().sessionFolder(startTime);
        try {
            if (samples != null) {
                samples.close();
                // The metadata holds two longs, start then end in epoch milliseconds, written by
                // ObjectOutputStream, so they must be read back with ObjectInputStream in the same
                // order.
                ObjectOutputStream metadata = new ObjectOutputStream(new FileOutputStream(new File(folder, "metadata.dat")));
                metadata.writeLong(startTime);
                metadata.writeLong(System.currentTimeMillis());
                metadata.close();
                // Analysis runs only after the samples file is closed and the metadata written.
                SleepRepository.getInstance().runSleepAnalysis();
            } else {
                folder.delete();
            }
        } catch (IOException e) {
            LogHelper.logInfo("Could not save the session: %s", e);
        }
        finish();
    }

    private void stopRecording() {
        if (recording != null) {
            recording.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks stops the self-reposting clock so it no longer keeps running
        // after the screen is gone.
        clock.removeCallbacksAndMessages(null);
        stopRecording();
        super.onDestroy();
    }
}
