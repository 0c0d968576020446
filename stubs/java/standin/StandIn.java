// Stand-in for the SleepSense bed base, pump, tracker and sensor devices (not rebuilt): answers the
// app through Robolectric's Bluetooth shadows. Test code only; the app never refers to it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** The nearby devices and the adapter they answer through; {@link #install} makes a fresh set. */
public final class StandIn {

    public enum Kind { BASE, PUMP, TRACKER, SENSOR }

    /** What a pump side is doing, in the order of the pump's command bytes 0..2. */
    public enum PumpState { STOPPED, INFLATING, DEFLATING }

    static final String SENSOR_SERVICE = "f82fd8a8-329d-4c44-a178-e82f91ec9fe6";
    static final UUID SIGNAL = UUID.fromString("f82fd8a9-329d-4c44-a178-e82f91ec9fe6");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static volatile StandIn current;

    public static StandIn get() { return current; }

    /** Enables the default adapter and puts two bases, a pump, two trackers and a BT2 sensor nearby. */
    public static StandIn install(Application app) {
        StandIn s = new StandIn(app);
        current = s;
        shadowOf(s.adapter).setEnabled(true);
        s.add(Kind.BASE, "SleepSense Base 1", "C4:BE:84:00:00:01", -60);
        s.add(Kind.BASE, "SleepSense Base 2", "C4:BE:84:00:00:02", -45);
        s.add(Kind.PUMP, "SleepSense Pump", "C4:BE:84:00:00:10", -70);
        s.add(Kind.TRACKER, "SleepSense Tracker 1", "F0:C7:7F:00:00:21", -55);
        s.add(Kind.TRACKER, "SleepSense Tracker 2", "F0:C7:7F:00:00:22", -80);
        s.add(Kind.SENSOR, "Alvatia Sensor", "00:07:80:00:00:31", -65);
        s.handler.postDelayed(s::tick, 300);
        return s;
    }

    private final Application app;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Device> devices = new CopyOnWriteArrayList<>();
    private int discoveryTicks;

    private StandIn(Application app) { this.app = app; }

    public Device device(String nameOrAddress) {
        for (Device d : devices) if (d.name.equals(nameOrAddress) || d.address.equals(nameOrAddress)) return d;
        return null;
    }

    public Device add(Kind kind, String name, String address, int rssi) {
        Device d = new Device(kind, name, address, rssi);
        shadowOf(d.bt).setName(name);
        shadowOf(d.bt).setType(kind == Kind.SENSOR ? BluetoothDevice.DEVICE_TYPE_CLASSIC : BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(d.bt).setGattConnectionInterceptor(d::onGatt);
        devices.add(d);
        return d;
    }

    /** The device goes out of range: no more adverts, and it no longer answers connects. */
    public void remove(Device d) {
        devices.remove(d);
        d.reachable = false;
    }

    /** Switches the adapter and tells the app's receivers, as the system would. */
    public void setAdapterOn(boolean on) {
        int previous = adapter.getState(), state = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        shadowOf(adapter).setState(state);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state).putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous));
    }

    /** One round of adverts to the LE scans and legacy LE scan callbacks the app has running. */
    public void advertise() {
        if (!adapter.isEnabled()) return;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        List<ShadowBluetoothLeScanner.ScanParams> scans = scanner == null
                ? Collections.emptyList() : new ArrayList<>(shadowOf(scanner).getActiveScans());
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        for (Device d : devices) {
            if (d.kind == Kind.SENSOR) continue;
            byte[] advert = d.advert();
            ScanResult result = new ScanResult(d.bt, ScanRecord.parseFromBytes(advert), d.rssi, SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : scans) {
                if (scan.scanCallback() != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty()
                        || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
                callback.onLeScan(d.bt, d.rssi, advert);
            }
        }
    }

    /** Every 300 ms: adverts, and classic discovery (devices found at once, finished after ~1.5 s). */
    private void tick() {
        if (current != this) return;
        advertise();
        if (adapter.isDiscovering() && adapter.isEnabled()) {
            if (discoveryTicks++ == 0) {
                for (Device d : devices) {
                    if (d.kind == Kind.SENSOR) {
                        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d.bt)
                                .putExtra(BluetoothDevice.EXTRA_NAME, d.name).putExtra(BluetoothDevice.EXTRA_RSSI, (short) d.rssi));
                    }
                }
            } else if (discoveryTicks > 5) {
                adapter.cancelDiscovery();
            }
        }
        if (discoveryTicks > 0 && !adapter.isDiscovering()) {
            discoveryTicks = 0;
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        handler.postDelayed(this::tick, 300);
    }

    /** One device: what it advertises, its GATT services, and what it was sent. */
    public final class Device {
        public final Kind kind;
        public final String name, address;
        public final BluetoothDevice bt;
        public volatile int rssi;
        /** False: connects are never answered (the app's connect timeout runs out). */
        public volatile boolean reachable = true;
        /** Every value written to the device, in order. */
        public final List<byte[]> received = new CopyOnWriteArrayList<>();
        public volatile int connects;
        /** Base: commands decoded from valid packets; the last one; moving from a move until MOTOR_STOP. */
        public final List<Integer> commands = new CopyOnWriteArrayList<>();
        public volatile boolean moving;
        /** Pump, per side (0 left, 1 right): the firmness % last set, and what the side is doing. */
        public final int[] firmness = new int[2];
        public final PumpState[] pumpState = {PumpState.STOPPED, PumpState.STOPPED};
        /** Tracker and sensor: how restless the sleeper is, 0..1; samples follow it. */
        public volatile float activity = 0.2f;
        /** Tracker: packets lost on the air before the next one is sent. */
        public volatile int lostPackets;
        /** Sensor: channels it reports and streams, the force channel first (at most two). */
        public volatile int channels = 2;
        private final Random random;

        Device(Kind kind, String name, String address, int rssi) {
            this.kind = kind;
            this.name = name;
            this.address = address;
            this.rssi = rssi;
            this.bt = adapter.getRemoteDevice(address);
            this.random = new Random(address.hashCode());
        }

        public Integer lastCommand() { return commands.isEmpty() ? null : commands.get(commands.size() - 1); }

        /** Flags, the service list (16-bit for base and pump, 128-bit for the tracker), then the name. */
        byte[] advert() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[] {2, 0x01, 0x06});
            if (kind == Kind.TRACKER) {
                UUID u = UUID.fromString(SENSOR_SERVICE);
                out.writeBytes(new byte[] {17, 0x07});
                for (int i = 0; i < 8; i++) out.write((int) (u.getLeastSignificantBits() >>> (8 * i)));
                for (int i = 0; i < 8; i++) out.write((int) (u.getMostSignificantBits() >>> (8 * i)));
            } else {
                out.writeBytes(new byte[] {3, 0x03, kind == Kind.BASE ? (byte) 0xe5 : (byte) 0xe0, (byte) 0xff});
            }
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            out.write(n.length + 1);
            out.write(0x09);
            out.writeBytes(n);
            return out.toByteArray();
        }

        /** One uint16 sample: a level set by the activity plus pseudo-random variation. */
        synchronized int sample() {
            return Math.min(65535, 8000 + Math.round(activity * 40000) + random.nextInt(4000));
        }

        /** Services built fresh for each connection, holding the device's own values. */
        private List<BluetoothGattService> services() {
            List<BluetoothGattService> list = new ArrayList<>();
            if (kind == Kind.BASE || kind == Kind.PUMP) {
                BluetoothGattService s = service(kind == Kind.BASE ? "ffe5" : "ffe0");
                s.addCharacteristic(new BluetoothGattCharacteristic(uuid(kind == Kind.BASE ? "ffe9" : "ffe1"),
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE));
                list.add(s);
            } else if (kind == Kind.TRACKER) {
                BluetoothGattService info = service("180a");
                String[][] values = {{"2a25", "SST-" + address.substring(12).replace(":", "")}, {"2a27", "B"}, {"2a26", "1.4"}, {"2a28", "2.7.1"}};
                for (String[] v : values) info.addCharacteristic(readable(uuid(v[0]), v[1].getBytes(StandardCharsets.US_ASCII)));
                BluetoothGattService sensor = new BluetoothGattService(UUID.fromString(SENSOR_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                sensor.addCharacteristic(readable(UUID.fromString("f82fd8aa-329d-4c44-a178-e82f91ec9fe6"), new byte[] {50, 0}));
                BluetoothGattCharacteristic signal = new BluetoothGattCharacteristic(SIGNAL,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);
                signal.addDescriptor(new BluetoothGattDescriptor(CCC,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                sensor.addCharacteristic(signal);
                list.add(info);
                list.add(sensor);
            }
            return list;
        }

        private void onGatt(BluetoothGatt gatt) {
            if (!reachable || kind == Kind.SENSOR) return;   // never answers: no connection state change
            connects++;
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.setGattCallback(new Link(this, gatt, shadow.getGattCallback()));
            for (BluetoothGattService s : services()) {
                shadow.addDiscoverableService(s);
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) shadow.allowCharacteristicNotification(c);
            }
            shadow.notifyConnection(address);
        }

        /**
         * A pump decodes [command (0 stop, 1 inflate, 2 deflate, 3 set firmness), side, value 0..100].
         * A base keeps the command of each valid packet: header e5 fe 16, int LE, inverted-sum checksum.
         */
        void onWrite(byte[] v) {
            received.add(v);
            if (kind == Kind.PUMP && v.length == 3 && (v[1] == 0 || v[1] == 1) && v[0] >= 0 && v[0] <= 3) {
                if (v[0] == 3) firmness[v[1]] = v[2];
                else pumpState[v[1]] = PumpState.values()[v[0]];
            }
            if (kind != Kind.BASE || v.length != 8 || (v[0] & 0xff) != 0xe5 || (v[1] & 0xff) != 0xfe || v[2] != 0x16) return;
            int sum = 0;
            for (int i = 0; i < 7; i++) sum += v[i];
            if ((byte) ~sum != v[7]) return;
            int command = (v[3] & 0xff) | (v[4] & 0xff) << 8 | (v[5] & 0xff) << 16 | (v[6] & 0xff) << 24;
            commands.add(command);
            if (command == 0) moving = false;
            else if ((command & 0x800F00F) != 0) moving = true;   // head/foot moves and presets
        }
    }

    /**
     * Sits between the shadow GATT and the app's callback: records what is written, lets the tracker
     * stream, and hands every callback to the app later on the main looper, as the system does.
     */
    private final class Link extends BluetoothGattCallback {
        private final Device device;
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private boolean notifying, streaming;
        private int packet;
        private BluetoothGattCharacteristic signal;

        Link(Device device, BluetoothGatt gatt, BluetoothGattCallback app) {
            this.device = device;
            this.gatt = gatt;
            this.app = app;
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_DISCONNECTED) streaming = false;
            handler.post(() -> app.onConnectionStateChange(g, status, state));
        }

        @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            handler.post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue().clone();
            device.onWrite(v);
            if (c.getUuid().equals(SIGNAL) && notifying && !streaming && v.length > 0 && v[0] == 0x01) {
                streaming = true;
                signal = c;
                handler.postDelayed(this::notifySamples, 100);
            }
            handler.post(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CCC)) notifying = !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            handler.post(() -> app.onDescriptorWrite(g, d, status));
        }

        /** Tracker packet every 100 ms: 0x80, packet number (wraps at 256), five uint16 LE samples. */
        private void notifySamples() {
            if (!streaming || !notifying) return;
            byte[] p = new byte[12];
            p[0] = (byte) 0x80;
            packet += device.lostPackets;
            device.lostPackets = 0;
            p[1] = (byte) packet++;
            for (int i = 0; i < 5; i++) {
                int s = device.sample();
                p[2 + 2 * i] = (byte) s;
                p[3 + 2 * i] = (byte) (s >> 8);
            }
            signal.setValue(p);
            app.onCharacteristicChanged(gatt, signal, p);
            handler.postDelayed(this::notifySamples, 100);
        }
    }

    static UUID uuid(String short16) { return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb"); }

    private static BluetoothGattService service(String short16) {
        return new BluetoothGattService(uuid(short16), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }
}
