/*
 * Drives SensorManager under Robolectric against the simulated Bluetooth devices that StandIn
 * provides. The tests check adapter support and enabling against granted permissions, and a scan
 * that announces the sensor through a local ACTION_SENSOR_AVAILABLE broadcast. They also cover
 * sessions that stream force samples to a Listener until closed, and a scan stopped during its LE
 * round. The waits go through runUntil on conditions over lists that the broadcast receivers and
 * session callbacks fill.
 */
package com.alvatia.sensor;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static au.com.torrozo.sleepsense.MainLooper.runUntil;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** The sensor library as the app's Application sets it up: checks, scanning, a streaming session. */
@RunWith(RobolectricTestRunner.class)
public class SensorManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager manager = SensorManager.getInstance();

    /** The app-local broadcasts of one action, as they arrive. */
    private List<Intent> broadcasts(String action) {
        // A thread-safe list, so the waiting loops can read it while the receiver or callbacks add
        // to it.
        List<Intent> received = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }


    @Test
    public void bluetoothChecksFollowTheAdapterAndThePermissions() throws Exception {
        assertTrue(manager.isBluetoothSupported());
        assertTrue(manager.isBluetoothEnabled());
        // No location permission has been granted in this test yet, so scanning is refused before
        // it starts.
        assertThrows(ScanningPermissionException.class, manager::startScan);

        // setAdapterOn switches the shadow adapter to STATE_OFF and broadcasts
        // ACTION_STATE_CHANGED with the new and previous states, as the platform would.
        StandIn.get().setAdapterOn(false);
        assertFalse(manager.isBluetoothEnabled());
        // Turning the adapter on needs BLUETOOTH_ADMIN. Once it is granted, enableBluetooth
        // succeeds and the adapter reports enabled.
        assertThrows(PermissionException.class, manager::enableBluetooth);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADMIN);
        manager.enableBluetooth();
        assertTrue(manager.isBluetoothEnabled());
    }

    @Test
    public void scanFindsTheSensorAndASessionStreamsItsSamples() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        List<Intent> available = broadcasts(SensorManager.ACTION_SENSOR_AVAILABLE);
        manager.startScan();
        // StandIn advertises every kind but SENSOR over LE. It reports the classic sensor through
        // ACTION_FOUND only on the first tick that sees discovery running, so this broadcast can
        // come only from the discovery round.
        runUntil(() -> !available.isEmpty());         // the LE round finds no sensor, discovery does
        // The extra holds the sensor as a serialized string, rebuilt here with
        // fromSerializedString.
        Sensor sensor = Sensor.fromSerializedString(available.get(0).getStringExtra(SensorManager.EXTRA_SENSOR));
        assertEquals("00:07:80:00:00:31", sensor.id);
        // StandIn registers the sensor as DEVICE_TYPE_CLASSIC.
        assertFalse(sensor.isLeDevice);
        // The advertising bases, pump and trackers do not show up as available sensors.
        assertEquals(singletonList(sensor), new ArrayList<>(manager.getAvailableSensors()));

        List<Integer> samples = new CopyOnWriteArrayList<>();
        List<Object> finished = new CopyOnWriteArrayList<>();
        SensorSession session = manager.createSession(sensor);
        SensorSession.Listener listener = new SensorSession.Listener() {
            @Override
            public void onSensorSessionOpened(SensorSession s) {
                // Streaming starts only once the session reports itself open.
                s.startStreaming();
            }

            @Override
            public void onSensorSessionFinished(SensorSession s, SessionAccounting accounting, SensorException e) {
                // A null exception records "done", so the later equality checks also prove that
                // each session ended without error.
                finished.add(e == null ? "done" : e);
            }

            @Override
            public void onSensorSessionReceivedData(SensorSession s, byte[] payload, String track, int startSample) {
                assertEquals("force", track);
                // Each sample is two bytes, read as an unsigned 16-bit value through the 0xffff
                // mask.
                ByteBuffer b = ByteBuffer.wrap(payload).order(ByteOrder.nativeOrder());
                while (b.hasRemaining()) samples.add(b.getShort() & 0xffff);
            }

            @Override
            public void onSensorSessionPaddedTrack(SensorSession s, String track, int padded) {
            }
        };
        session.setListener(listener);
        session.open();
        runUntil(() -> samples.size() >= 20);
        assertEquals("BT2", session.getSensorDetails().hardwareType);
        // This matches the "samplerate: 50" in the device's INFO reply.
        assertEquals(50f, session.getSensorDetails().sampleRate, 0f);
        // With activity 0.2 a sample is 8000 + round(0.2 × 40000) = 16000 plus a random 0..3999,
        // so 16000..19999. The second channel's constant 1000 would fail this check, so only the
        // force channel reaches this track.
        for (int sample : samples) assertTrue(sample >= 16000 && sample < 20000);   // activity 0.2

        session.close();
        runUntil(() -> !finished.isEmpty());
        assertEquals(singletonList("done"), finished);

        // With one channel the INFO reply drops ", aux" and each packet carries five 2-byte
        // samples, 10 bytes instead of 20.
        StandIn.get().device(sensor.id).channels = 1;   // a sensor reporting the force channel alone
        samples.clear();
        SensorSession single = manager.createSession(sensor);
        single.setListener(listener);
        single.open();
        runUntil(() -> samples.size() >= 20);
        for (int sample : samples) assertTrue(sample >= 16000 && sample < 20000);
        single.close();
        // Each finished session adds one entry, so a size of two means both sessions have ended.
        runUntil(() -> finished.size() == 2);
        assertEquals(asList("done", "done"), finished);
    }

    @Test
    public void aScanStoppedInItsLeRoundFinishesThereWithoutDiscovery() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        List<Intent> finished = broadcasts(SensorManager.ACTION_SCAN_FINISHED);
        manager.startScan();
        // One second into the scan is still inside its LE round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        manager.stopScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Stopping reports the scan as finished within 100 ms.
        assertEquals(1, finished.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // past the LE round's end
        // Long after the LE round would have ended, discovery is not running and no sensor was
        // found, since the sensor is reported only during discovery. No second finished broadcast
        // arrives either.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(manager.getAvailableSensors().isEmpty());
        assertEquals(1, finished.size());
    }
}
