/*
 * Robolectric tests of the Bluetooth layer: scanning and device filtering, adapter on and off
 * events, the GATT task queue, advert parsing, connect timeouts, and the base, pump and tracker
 * controllers. The devices come from StandIn, and each test reads what the named StandIn device
 * received or counted. Calls that return an Rx Single are run through result(), which waits on the
 * main looper and fails on an error. Flowable-based jobs are watched with TestSubscriber and
 * runUntil. After a disconnect or dispose, the tests idle the main looper so the close work posted
 * there runs before the link state is checked.
 */
package au.com.torrozo.sleepsense;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static au.com.torrozo.sleepsense.MainLooper.runUntil;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import java.math.BigInteger;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.torrozo.sleepsense.bluetooth.AdapterEvent;
import au.com.torrozo.sleepsense.bluetooth.BleManager;
import au.com.torrozo.sleepsense.bluetooth.BleScanner;
import au.com.torrozo.sleepsense.bluetooth.DeviceFilter;
import au.com.torrozo.sleepsense.bluetooth.BleTask;
import au.com.torrozo.sleepsense.bluetooth.EnableIndicationTask;
import au.com.torrozo.sleepsense.bluetooth.EnableNotificationTask;
import au.com.torrozo.sleepsense.bluetooth.ReadCharacteristicTask;
import au.com.torrozo.sleepsense.bluetooth.SleepSenseDeviceService;
import au.com.torrozo.sleepsense.bluetooth.TaskQueue;
import au.com.torrozo.sleepsense.bluetooth.UuidParser;
import au.com.torrozo.sleepsense.bluetooth.WriteCharacteristicTask;
import au.com.torrozo.sleepsense.device.BaseBleDevice;
import au.com.torrozo.sleepsense.device.DeviceType;
import au.com.torrozo.sleepsense.device.GattCallback;
import au.com.torrozo.sleepsense.device.control.Action;
import au.com.torrozo.sleepsense.device.control.Command;
import au.com.torrozo.sleepsense.device.control.PresetController;
import au.com.torrozo.sleepsense.device.status.StatusController;
import au.com.torrozo.sleepsense.device.stream.StreamingDevice;
import au.com.torrozo.sleepsense.device.stream.TrackerDataSource.TrackerSignal;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.subscribers.TestSubscriber;
import standin.StandIn;

/** Scanning, adapter state and the bed base, pump and tracker jobs, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandIn standIn = StandIn.get();


    /**
     * Waits until the Single either emits or fails, asserts there was no error, and returns its
     * single value.
     */
    private static <T> T result(Single<T> single) throws InterruptedException {
        TestObserver<T> observer = single.test();
        runUntil(() -> observer.valueCount() + observer.errorCount() > 0);
        return observer.assertNoErrors().values().get(0);
    }

    private static List<String> names(List<BleScanner.ScannedDevice> devices) {
        List<String> names = new ArrayList<>();
        for (BleScanner.ScannedDevice d : devices) names.add(d.getName());
        return names;
    }

    private static byte[] hex(String s) {
        // The leading "01" keeps leading zero bytes and stops BigInteger adding a sign byte, and
        // it is dropped again below. For example, "00ff" becomes bytes 01 00 ff, then 00 ff.
        byte[] b = new BigInteger("01" + s.replace(" ", ""), 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    private BluetoothDevice device(String name) {
        // Turns a StandIn device name into the adapter's BluetoothDevice for that address.
        return BleManager.getInstance().getDevice(standIn.device(name).address);
    }

    @Test
    public void scansReturnProductDevicesStrongestFirstAndOnlyTheAddressesAskedFor() throws Exception {
        List<BleScanner.ScannedDevice> all = result(BleScanner.scanAllDevices());
        // Scan results are sorted by signal strength, strongest first; the first device has an
        // RSSI of -45.
        assertEquals(asList("SleepSense Base 2", "SleepSense Tracker 1", "SleepSense Base 1", "SleepSense Pump",
                "SleepSense Tracker 2"), names(all));
        assertEquals(-45, all.get(0).getRssi());

        List<String> asked = asList(standIn.device("SleepSense Tracker 2").address, standIn.device("SleepSense Base 1").address);
        // Only the asked addresses come back, and still by strength rather than in the asked
        // order: Base 1 is stronger than Tracker 2.
        assertEquals(asList("SleepSense Base 1", "SleepSense Tracker 2"), names(result(BleScanner.scanForAddresses(asked))));
    }

    @Test
    public void adapterSwitchedOnThenOffDuringAScan() throws Exception {
        standIn.setAdapterOn(false);
        // Lets the adapter-off change reach receivers before anything subscribes.
        shadowOf(Looper.getMainLooper()).idle();
        TestObserver<AdapterEvent> manager = BleManager.getInstance().observeState().test();
        TestObserver<BleScanner.BluetoothState> states = BleScanner.observeState().test();
        TestObserver<List<BleScanner.ScannedDevice>> scan = BleScanner.scanAllDevices().test();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // With the adapter off, the scan waits without starting a system LE scan and emits
        // nothing.
        assertTrue(BleManager.getInstance().isDisabled());   // an adapter-disabled event: still waiting
        manager.assertNoValues();
        scan.assertNoValues();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());

        standIn.setAdapterOn(true);                    // the waiting scan goes on and hears adverts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The manager reports the switch-on as an AdapterOn event.
        assertTrue(manager.values().get(0) instanceof AdapterEvent.AdapterOn);

        standIn.setAdapterOn(false);                   // off mid-scan: adverts stop, the scan still ends
        // Base 3 is added after the adapter is off, so the running scan never hears it and returns
        // only the five devices heard before.
        standIn.add(StandIn.Kind.BASE, "SleepSense Base 3", "C4:BE:84:00:00:03", -30);
        runUntil(() -> scan.valueCount() + scan.errorCount() > 0);
        assertEquals(5, scan.assertNoErrors().values().get(0).size());
        assertFalse(names(scan.values().get(0)).contains("SleepSense Base 3"));
        // The state stream gave no value for the off state at subscription, only the later ON and
        // OFF changes.
        assertEquals(asList(BleScanner.BluetoothState.ON, BleScanner.BluetoothState.OFF), states.values());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void taskQueueRunsOneGattTaskAtATimeWithIndicationsFirst() {
        TaskQueue queue = new TaskQueue();
        List<BleTask> run = new ArrayList<>();
        // Each task is recorded when the queue starts it, so the list shows the run order.
        queue.observe().subscribe(run::add);
        BleTask write = new WriteCharacteristicTask();
        BleTask notification = new EnableNotificationTask(UUID.randomUUID(), UUID.randomUUID());
        BleTask read = new ReadCharacteristicTask();
        BleTask indication = new EnableIndicationTask(UUID.randomUUID(), UUID.randomUUID());
        queue.enqueue(write);
        queue.enqueue(notification);
        queue.enqueue(read);
        queue.enqueue(indication);
        assertTrue(run.isEmpty());                     // nothing runs before start

        queue.start();
        // The indication, though enqueued last, runs first, ahead of the earlier write,
        // notification and read.
        assertEquals(asList(indication), run);
        queue.completeFirstIfWrite();                  // answers for another kind of task are ignored
        queue.onReadResult(UUID.randomUUID(), new byte[0]);
        assertEquals(1, run.size());
        queue.completeFirstIfEnable();                 // indication done: the write runs
        // The running task is now the write, so this enable completion changes nothing.
        queue.completeFirstIfEnable();
        assertEquals(2, run.size());
        BleTask late = new EnableIndicationTask(UUID.randomUUID(), UUID.randomUUID());
        queue.enqueue(late);                           // waits for the running write
        assertEquals(2, run.size());
        queue.completeFirstIfWrite();
        queue.completeFirstIfEnable();
        queue.completeFirstIfEnable();
        queue.onReadResult(UUID.randomUUID(), new byte[0]);
        // Everything except indications runs in enqueue order. The late indication still jumps
        // ahead of the notification and read that were waiting.
        assertEquals(asList(indication, write, late, notification, read), run);
        queue.completeFirstIfWrite();                  // answers to an empty queue are ignored
        queue.completeFirstIfEnable();
    }

    @Test
    public void advertsAreReadForServiceListsAndForeignDevicesRejected() throws Exception {
        byte[] advert = hex("020106 05020d180f18 050578563412 1107e69fec912fe878a1444c9d32a8d82ff8 0409414243 03ff0102");
        // parseUuids returns a set, so duplicates and the order of service lists in the advert do
        // not matter.
        assertEquals(new HashSet<>(asList(UuidParser.uuidFromShort(0x180d), UuidParser.uuidFromShort(0x180f),
                UUID.fromString("12345678-0000-1000-8000-00805f9b34fb"), UUID.fromString("f82fd8a8-329d-4c44-a178-e82f91ec9fe6"))),
                UuidParser.parseUuids(advert));
        assertEquals(Collections.emptySet(), UuidParser.parseUuids(hex("0503e5ff")));   // runs past the end
        // Null advert data gives an empty set, not an error.
        assertEquals(Collections.emptySet(), UuidParser.parseUuids(null));

        // All three scanned devices share one BluetoothDevice, so only their advert bytes decide
        // how they are classified.
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        BleScanner.ScannedDevice tracker = new BleScanner.ScannedDevice(d, -50, advert);
        BleScanner.ScannedDevice base = new BleScanner.ScannedDevice(d, -50, hex("020106 0303e5ff"));
        BleScanner.ScannedDevice foreign = new BleScanner.ScannedDevice(d, -50, hex("020106 03030d18 0409414243"));
        assertTrue(DeviceFilter.INSTANCE.isTracker(tracker) && !DeviceFilter.INSTANCE.isBase(tracker));
        assertTrue(DeviceFilter.INSTANCE.isBase(base) && !DeviceFilter.INSTANCE.isPump(base));
        assertFalse(DeviceFilter.INSTANCE.accept(foreign));
        // The foreign device is also rejected by the scanner's DuplicateFilter.
        assertFalse(new BleScanner.DuplicateFilter().test(foreign));
    }

    @Test
    public void connectTimesOutWhenTheDeviceNeverAnswers() throws Exception {
        StandIn.Device base = standIn.device("SleepSense Base 1");
        base.reachable = false;
        // Overriding the timeout to 300 ms makes the unreachable base fail quickly.
        BaseBleDevice device = new BaseBleDevice(app, base.bt) {
            @Override
            public long getConnectTimeoutMs() {
                return 300;
            }
        };
        TestSubscriber<BaseBleDevice> connect = device.<BaseBleDevice>connect().test();
        runUntil(() -> connect.errorCount() > 0);
        connect.assertError(GattCallback.ConnectionTimeoutException.class);
        // After the timeout the device is not left marked as connected.
        assertFalse(device.isConnected());
    }

    @Test
    public void deviceServiceFindsTheBasesAndTheTrackers() throws Exception {
        // Subscribed before the tracker lookup, so the base scan runs alongside it.
        TestObserver<List<PresetController>> bases = SleepSenseDeviceService.getInstance().scanDevices().test();
        List<StreamingDevice> trackers = result(SleepSenseDeviceService.getInstance().getTrackerDevices());
        assertEquals(asList(standIn.device("SleepSense Tracker 1").address, standIn.device("SleepSense Tracker 2").address),
                asList(trackers.get(0).getAddress(), trackers.get(1).getAddress()));
        runUntil(() -> bases.valueCount() > 0);
        List<PresetController> found = bases.values().get(0);
        // Only the bases are returned, not the pump, and they are ordered strongest first, as in
        // the plain scan.
        assertEquals(asList(standIn.device("SleepSense Base 2").address, standIn.device("SleepSense Base 1").address),
                asList(found.get(0).getAddress(), found.get(1).getAddress()));
    }

    @Test
    public void presetControllerWritesCommandPacketsToTheBase() throws Exception {
        StandIn.Device base = standIn.device("SleepSense Base 1");
        PresetController controller = new PresetController(app, device("SleepSense Base 1"));
        // Each send waits for its result before the next, so the base receives the packets in this
        // order.
        result(controller.sendAction(Action.HEAD_UP).firstOrError());
        result(controller.sendAction(Action.REST).firstOrError());
        result(controller.sendAction(Action.UNWIND).firstOrError());
        // header e5 fe 16, command word little-endian, then the low byte of the inverted signed sum
        assertArrayEquals(hex("e5fe16 01000000 05"), base.received.get(0));
        assertArrayEquals(hex("e5fe16 00000008 fe"), base.received.get(1));
        assertArrayEquals(hex("e5fe16 00200000 e6"), base.received.get(2));
        assertEquals(asList(Command.HEAD_POSITION_UP.getValue(), Command.PRESET_FLAT.getValue(), Command.PRESET_LOUNGE.getValue()),
                base.commands);
        assertTrue(base.moving);
        // All three commands share one connection; the count is of connections the base saw.
        assertEquals(1, base.connects);                // one connection serves every command
        controller.disconnect();
        // The disconnect completes on the main looper, so it is idled before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isConnected());
    }

    @Test
    public void statusControllerConnectsToThePump() throws Exception {
        StatusController pump = new StatusController(app, device("SleepSense Pump"));
        // connectDevice emits the controller itself once connected and records when the pump was
        // last seen in the profile.
        assertSame(pump, result(pump.connectDevice().firstOrError()));
        assertTrue(pump.isConnected());
        assertNotNull(UserProfile.getInstance().getLastSeen(DeviceType.PUMP));
        pump.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pump.isConnected());
    }

    @Test
    public void streamingDeviceRecordsTheTrackerSignal() throws Exception {
        StandIn.Device tracker = standIn.device("SleepSense Tracker 1");
        tracker.activity = 0.1f;                       // samples 12000..16000 of 65535
        StreamingDevice device = new StreamingDevice(app, device("SleepSense Tracker 1"));
        TestSubscriber<TrackerSignal> signal = device.recordActivity().test();
        runUntil(() -> signal.valueCount() >= 10);
        // 12000 / 65535 ≈ 0.183 and 16000 / 65535 ≈ 0.244, so the normalised values fall inside
        // 0.18 to 0.25.
        for (TrackerSignal s : signal.values()) assertTrue(s.getValue() > 0.18f && s.getValue() < 0.25f);

        tracker.activity = 0.9f;                       // samples 44000..48000
        // The five values after the change are skipped, since samples already in flight may still
        // carry the old level.
        int before = signal.valueCount() + 5;
        runUntil(() -> signal.valueCount() >= before + 10);
        // 44000 / 65535 ≈ 0.671 and 48000 / 65535 ≈ 0.732.
        for (TrackerSignal s : signal.values().subList(before, before + 10)) assertTrue(s.getValue() > 0.67f && s.getValue() < 0.74f);

        int sent = signal.valueCount();
        tracker.lostPackets = 3;                       // 15 samples lost: each passed on once, as a gap
        runUntil(() -> signal.valueCount() >= sent + 20);
        assertEquals(sent + 20, signal.valueCount());
        // The first 15 values after the loss are null gaps, then real samples resume; the count
        // check shows no extra values were added.
        for (int i = 0; i < 20; i++) assertEquals(i < 15, signal.values().get(sent + i).getValue() == null);
        // Disposing ends the recording; the idle lets the close work posted on the main looper
        // run.
        signal.assertNoErrors().dispose();
        shadowOf(Looper.getMainLooper()).idle();
        List<BluetoothGatt> gatts = shadowOf(tracker.bt).getBluetoothGatts();
        assertTrue(shadowOf(gatts.get(gatts.size() - 1)).isClosed());   // the sensor session closed its link
        runUntil(() -> !device.isConnected());         // and the idle device drops its own
    }
}
