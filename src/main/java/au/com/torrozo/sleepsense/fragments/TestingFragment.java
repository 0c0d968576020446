/*
 * Test console for a sensor session to the paired tracker. connectOrDisconnect opens a session to
 * the saved address or closes the current one, and the SensorSession.Listener callbacks write each
 * event as a line to a log shown newest first. Callbacks may arrive on other threads, so log
 * changes and the reset at session end are posted to the main thread. The session field stays set
 * until the session reports that it has finished.
 */
package au.com.torrozo.sleepsense.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvatia.sensor.Sensor;
import com.alvatia.sensor.SensorException;
import com.alvatia.sensor.SensorManager;
import com.alvatia.sensor.SensorSession;
import com.alvatia.sensor.SessionAccounting;

import java.util.ArrayList;
import java.util.List;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import butterknife.ButterKnife;

/**
 * Test console of a sensor session to the paired tracker: connect or disconnect, and a log of
 * the session's events, newest first.
 */
public class TestingFragment extends RxLifecycleFragment implements SensorSession.Listener {

    RecyclerView mLogRecyclerView;
    Button mConnectDisconnectButton;

    /**
     * The adapter keeps the same list given in onCreateView, and each new line re-sends it.
     */
    private final DebugFragment.LogAdapter adapter = new DebugFragment.LogAdapter();
    /**
     * Newest line first; the list only grows while the fragment lives.
     */
    private final List<String> log = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null from open until onSensorSessionFinished, whether or not the session has actually
     * opened.
     */
    private SensorSession session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_testing, container, false);
        ButterKnife.bind(this, view);
        mLogRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLogRecyclerView.setAdapter(adapter);
        adapter.setLines(log);
        return view;
    }

    /**
     * Session events may arrive on other threads; the log is changed on the main thread.
     */
    private void log(final String line) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Inserting at index 0 keeps the newest line at the top.
                log.add(0, line);
                adapter.setLines(log);
            }
        });
    }

    void connectOrDisconnect() {
        String address = UserProfile.getInstance().getTrackerAddress();
        if (session != null) {
            // Closing does not clear the field; onSensorSessionFinished does that and restores the
            // button text.
            session.close();
        } else if (address == null) {
            log(getString(R.string.control_no_device));
        } else {
            // The Sensor is built from the address alone, with null as its second argument.
            session = SensorManager.getInstance().createSession(new Sensor(address, null, true));
            session.setListener(this);
            // The button reads disconnect right away, before the session opens.
            mConnectDisconnectButton.setText(R.string.test_disconnect);
            log(getString(R.string.test_log_connecting, address));
            // The listener is set before open so no early event is missed.
            session.open();
        }
    }

    @Override
    public void onSensorSessionOpened(SensorSession session) {
        log(getString(R.string.test_log_session_opened, String.valueOf(session.getSensorDetails())));
        // Streaming starts as soon as the session opens, with no user action.
        session.startStreaming();
    }

    @Override
    public void onSensorSessionFinished(SensorSession session, SessionAccounting accounting, SensorException e) {
        // A clean finish logs an empty reason; a failure logs the exception text.
        log(getString(R.string.test_log_session_finished, e == null ? "" : e.toString()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared on the main thread, in the same place connectOrDisconnect reads it, so
                // the next press opens a new session.
                TestingFragment.this.session = null;
                mConnectDisconnectButton.setText(R.string.test_connect);
            }
        });
    }

    @Override
    public void onSensorSessionReceivedData(SensorSession session, byte[] payload, String track, int startSample) {
        // The count logged is half the payload length, e.g. a 256-byte payload logs 128 samples,
        // together with the track and first sample index.
        log(getString(R.string.test_log_samples, payload.length / 2, track, startSample));
    }

    @Override
    public void onSensorSessionPaddedTrack(SensorSession session, String track, int numberOfPaddedSamples) {
        log(getString(R.string.test_log_padded, numberOfPaddedSamples, track));
    }
}
