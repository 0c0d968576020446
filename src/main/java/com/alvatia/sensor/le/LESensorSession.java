/*
 * Runs one Bluetooth LE GATT session with a sensor that streams a single track of 16-bit samples.
 * open() connects to the device, scanning briefly first on one phone model. GATT callbacks then
 * drive a chain of states: discover services, read the device-information and sample-rate
 * characteristics one at a time, then enable notifications on the signal characteristic. When that
 * descriptor write finishes, the delegate and the listener learn that the session is open, and
 * startStreaming writes a start command. Each notification is checked, gaps in its 8-bit packet
 * counter are filled with repeated samples and counted, and the data goes to the listener. Most
 * failures end in closeWithError, which tears down GATT and reports the finish once.
 */
package com.alvatia.sensor.le;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;

import com.alvatia.sensor.Sensor;
import com.alvatia.sensor.SensorDetails;
import com.alvatia.sensor.SensorException;
import com.alvatia.sensor.SensorIOException;
import com.alvatia.sensor.SensorManager;
import com.alvatia.sensor.SensorProtocolViolationException;
import com.alvatia.sensor.SensorSession;
import com.alvatia.sensor.SessionAccounting;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LESensorSession implements SensorSession {

    /**
     * The only track this session produces. It is named in the SensorDetails and in every padding
     * and data callback.
     */
    private static final String TRACK_NAME = "force";

    /**
     * Milliseconds to scan before connecting on the special-cased model, passed to
     * Handler.postDelayed.
     */
    private static final int SCAN_DURATION_FOR_GT_I9300 = 2000;

    /**
     * Told once per successful open, after the details are built and before the listener hears
     * about it.
     */
    public static interface Delegate {
        void notifySensorConnected(Sensor sensor, SensorDetails sensorDetails);
    }

    /**
     * Descriptor on the signal characteristic that StateReceiveData writes to turn on
     * notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Standard Bluetooth Device Information service and characteristics
    private static final UUID DEVICE_INFORMATION_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    private static final UUID DEVICE_INFORMATION_SERIAL_NUMBER_UUID = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");

    private static final UUID DEVICE_INFORMATION_HARDWARE_REVISION_UUID = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");

    private static final UUID DEVICE_INFORMATION_FIRMWARE_REVISION_UUID = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");

    private static final UUID DEVICE_INFORMATION_SOFTWARE_REVISION_UUID = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");

    // Alvatia service and characteristics
    public static final UUID ALVATIA_SERVICE_UUID = UUID.fromString("f82fd8a8-329d-4c44-a178-e82f91ec9fe6");

    /**
     * Read as an unsigned 16-bit value at offset 0 and stored as the sample rate.
     */
    private static final UUID SAMPLE_RATE_CHARACTERISTIC_UUID = UUID.fromString("f82fd8aa-329d-4c44-a178-e82f91ec9fe6");

    /**
     * Used for both directions: startStreaming writes commands to it, and its notifications carry
     * the sample packets.
     */
    private static final UUID SIGNAL_DATA_CHARACTERISTIC_UUID = UUID.fromString("f82fd8a9-329d-4c44-a178-e82f91ec9fe6");

    /**
     * The only two packet-type bytes accepted. Both are handled the same way, and any other type
     * closes the session with a protocol error.
     */
    private static final int PACKET_TYPE_DEFAULT = 0x80;
    private static final int PACKET_TYPE_NO_MOVEMENT = 0x90;

    /**
     * Single-byte payload that startStreaming writes to the signal characteristic.
     */
    private static final byte CONTROL_POINT_COMMAND_START = 1;

    /**
     * Volatile because it is set by the caller and read from GATT callback code.
     */
    private volatile SensorSession.Listener listener;

    /**
     * Stays null until every characteristic has been read in StateReadCharacteristics.
     */
    private volatile SensorDetails sensorDetails = null;

    /**
     * Ensures onSensorSessionFinished fires at most once. It is set only when a listener was
     * present to hear it.
     */
    private boolean closeNotified = false;

    private final Sensor sensor;

    private final BluetoothDevice bluetoothDevice;

    private final Context context;

    private final BluetoothAdapter adapter;

    private final Delegate delegate;

    /**
     * Null before open(), during the pre-connect scan, and after closeWithError. The callbacks
     * compare against it to ignore events from a GATT object that is no longer current.
     */
    private volatile BluetoothGatt currentGatt;

    /**
     * Filled during service discovery. While it is null, startStreaming does nothing.
     */
    private volatile BluetoothGattCharacteristic controlPointCharacteristic = null;

    /**
     * Null until the first successful connection. A second STATE_CONNECTED while it is set is
     * treated as an error.
     */
    private State currentState = null;

    /**
     * Padding totals, reported when the session finishes.
     */
    private Accounting accounting = new Accounting();

    /**
     * The no-argument constructor binds to the Looper of the thread that builds this session, so
     * the delayed connect runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Set by close and by the first delayed connect, so a pending or repeated delayed run never
     * calls connectGatt.
     */
    private boolean skipConnectGatt = false;

    /**
     * Scan results are ignored. The same callback instance must be passed to stopLeScan to end the
     * scan started in openSamsungGalaxy3.
     */
    final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // noop
        }
    };

    /**
     * Only stores the collaborators. No Bluetooth work happens until open().
     */
    public LESensorSession(Sensor sensor, BluetoothDevice bluetoothDevice, BluetoothAdapter adapter, Context context, Delegate delegate) {
        this.delegate = delegate;
        this.sensor = sensor;
        this.bluetoothDevice = bluetoothDevice;
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public SensorDetails getSensorDetails() {
        return sensorDetails;
    }

    /**
     * Returns at once if a GATT object already exists. On the special-cased model currentGatt
     * stays null during the scan, so calling open again then starts another scan. Whichever
     * delayed run comes first connects, and the flag stops the rest.
     */
    @Override
    public synchronized void open() {
        if (currentGatt != null) {
            return;
        }
        skipConnectGatt = false;
        // Build.MANUFACTURER and Build.MODEL are compared without regard to case.
        if ("SAMSUNG".equalsIgnoreCase(Build.MANUFACTURER) && "GT-I9300".equalsIgnoreCase(Build.MODEL)) {
            openSamsungGalaxy3();
        } else {
            // autoConnect is false, so this is a direct connection. Results arrive at gattHandler.
            currentGatt = bluetoothDevice.connectGatt(context, false, gattHandler);
        }
    }

    private void openSamsungGalaxy3() {
        // On the Galaxy S3, scan for a while before connecting GATT.
        adapter.startLeScan(leScanCallback);
        // The connect is posted rather than done inline, so open() returns while the scan is still
        // running. The scan is stopped later by notifyOpened or closeWithError.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectGattSamsungGalaxyS3();
            }
        }, SCAN_DURATION_FOR_GT_I9300);
    }

    /**
     * Synchronized with open and closeWithError, so a close during the scan sets skipConnectGatt
     * before this runs and the connect is skipped.
     */
    private synchronized void connectGattSamsungGalaxyS3() {
        if (!skipConnectGatt) {
            currentGatt = bluetoothDevice.connectGatt(context, false, gattHandler);
            skipConnectGatt = true;
        }
    }

    /**
     * Meant to be called after the session reports open, because GATT runs one operation at a
     * time. A failed write comes back through onCharacteristicWrite and closes the session.
     */
    @Override
    public void startStreaming() {
        if (controlPointCharacteristic != null) {
            byte[] value = {CONTROL_POINT_COMMAND_START};
            controlPointCharacteristic.setValue(value);
            currentGatt.writeCharacteristic(controlPointCharacteristic);
        }
    }

    @Override
    public void close() {
        // A normal close passes no error, so the listener gets null unless closing the GATT object
        // throws.
        closeWithError(null);
    }

    /**
     * The flag is set first so that a delayed connect still pending can no longer open a
     * connection. The scan is stopped in case it is still running. GATT is disconnected and then
     * closed.
     */
    private synchronized void closeWithError(SensorException e) {
        skipConnectGatt = true;
        adapter.stopLeScan(leScanCallback);
        if (currentGatt != null) {
            currentGatt.disconnect();
            try {
                currentGatt.close();
            } catch (RuntimeException ex) {
                // A caller-supplied error takes precedence. The close exception is reported only
                // when there was none.
                if (e == null) {
                    e = new SensorException(ex);
                }
            }
        }
        // Clearing the field makes later callbacks from the old GATT object fail the currentGatt
        // == gatt checks, and lets open() connect again.
        currentGatt = null;
        notifyClosed(e);
    }

    /**
     * Called from onDescriptorWrite once notifications are enabled, so sensorDetails is already
     * set when the delegate receives it.
     */
    private void notifyOpened() {
        adapter.stopLeScan(leScanCallback);
        delegate.notifySensorConnected(sensor, sensorDetails);
        if (listener != null) {
            listener.onSensorSessionOpened(this);
        }
    }

    /**
     * Reached from closeWithError and directly on an unexpected disconnect. The accounting
     * snapshot includes all padding done so far.
     */
    private synchronized void notifyClosed(SensorException error) {
        if (listener != null && !closeNotified) {
            closeNotified = true;
            listener.onSensorSessionFinished(this, accounting.toSessionAccounting(), error);
        }
    }

    /**
     * When the session has already been closed, the new state is stored but not entered, so no
     * GATT operation is issued on a null connection.
     */
    private void setState(State state) {
        this.currentState = state;
        BluetoothGatt gatt = this.currentGatt;
        if (gatt != null) {
            currentState.enterState(gatt);
        }
    }

    /**
     * Each state overrides only the callbacks it expects. Anything else reaching it is silently
     * ignored by these empty defaults.
     */
    private abstract class State {

        void enterState(BluetoothGatt gatt) {
        }

        void onServicesDiscovered(List<BluetoothGattService> services) {
        }

        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        }

        void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        }
    }

    private class StateReadServices extends State {

        @Override
        void enterState(BluetoothGatt gatt) {
            // discoverServices returning false means the request never started, so no
            // onServicesDiscovered will come to move the chain forward.
            if (!gatt.discoverServices()) {
                closeWithError(new SensorIOException("Failed to start discovering services"));
            }
        }

        @Override
        void onServicesDiscovered(List<BluetoothGattService> services) {
            // Entries are added in service order: four device-information characteristics, then
            // the sample rate. getCharacteristic returns null for any that a service lacks.
            List<BluetoothGattCharacteristic> characteristicsToRead = new ArrayList<BluetoothGattCharacteristic>();
            for (BluetoothGattService service : services) {
                if (service.getUuid().equals(DEVICE_INFORMATION_SERVICE_UUID)) {
                    characteristicsToRead.add(service.getCharacteristic(DEVICE_INFORMATION_SERIAL_NUMBER_UUID));
                    characteristicsToRead.add(service.getCharacteristic(DEVICE_INFORMATION_HARDWARE_REVISION_UUID));
                    characteristicsToRead.add(service.getCharacteristic(DEVICE_INFORMATION_FIRMWARE_REVISION_UUID));
                    characteristicsToRead.add(service.getCharacteristic(DEVICE_INFORMATION_SOFTWARE_REVISION_UUID));
                } else if (service.getUuid().equals(ALVATIA_SERVICE_UUID)) {
                    characteristicsToRead.add(service.getCharacteristic(SAMPLE_RATE_CHARACTERISTIC_UUID));
                    controlPointCharacteristic = service.getCharacteristic(SIGNAL_DATA_CHARACTERISTIC_UUID);
                }
            }
            // getCharacteristic yields null for a characteristic the service lacks, so any null
            // means the sensor is missing something required, as does a missing signal
            // characteristic or vendor service.
            if (controlPointCharacteristic == null || characteristicsToRead.indexOf(null) != -1) {
                closeWithError(new SensorIOException("Some required characteristics were not discovered"));
            } else {
                // The vendor service must have been found for controlPointCharacteristic to be
                // non-null, so the list always holds at least the sample-rate entry and get(0) in
                // the next state is safe.
                setState(new StateReadCharacteristics(characteristicsToRead));
            }
        }
    }

    private class StateReadCharacteristics extends State {

        /**
         * These fields are filled as reads complete. A device-information service that is absent
         * leaves its strings null, and String.format then prints them as "null".
         */
        String serialNumber;

        String hardwareVersion;

        String bootloaderVersion;

        String applicationVersion;

        int sampleRate;

        final List<BluetoothGattCharacteristic> characteristicsToRead;

        StateReadCharacteristics(List<BluetoothGattCharacteristic> characteristicsToRead) {
            // Copied because entries are removed as their reads complete, and the list is then
            // used as a queue.
            this.characteristicsToRead = new ArrayList<BluetoothGattCharacteristic>(characteristicsToRead);
        }

        @Override
        void enterState(BluetoothGatt gatt) {
            // Reads are chained one at a time: each onCharacteristicRead issues the read for the
            // next pending entry.
            gatt.readCharacteristic(characteristicsToRead.get(0));
        }

        @Override
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // A callback for a characteristic not in the pending list is ignored and does not
            // advance the chain.
            if (characteristicsToRead.remove(characteristic)) {
                if (characteristic.getUuid().equals(DEVICE_INFORMATION_SERIAL_NUMBER_UUID)) {
                    serialNumber = characteristic.getStringValue(0);
                } else if (characteristic.getUuid().equals(DEVICE_INFORMATION_HARDWARE_REVISION_UUID)) {
                    hardwareVersion = characteristic.getStringValue(0);
                } else if (characteristic.getUuid().equals(DEVICE_INFORMATION_FIRMWARE_REVISION_UUID)) {
                    bootloaderVersion = characteristic.getStringValue(0);
                } else if (characteristic.getUuid().equals(DEVICE_INFORMATION_SOFTWARE_REVISION_UUID)) {
                    applicationVersion = characteristic.getStringValue(0);
                } else if (characteristic.getUuid().equals(SAMPLE_RATE_CHARACTERISTIC_UUID)) {
                    sampleRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                }
                if (characteristicsToRead.isEmpty()) {
                    // All characteristics were read. Notify subscriber and change state.
                    String version = String.format("%s bl:%s hw:%s", applicationVersion, bootloaderVersion, hardwareVersion);
                    String model = String.format("%s/%s", SensorManager.HARDWARE_TYPE_IDENTIFIER_BTLE, hardwareVersion);
                    sensorDetails = new SensorDetails(Collections.singletonList(TRACK_NAME), sampleRate, "uint16", version, serialNumber, model);
                    // Notifications are enabled before the listener hears the session opened, which
                    // happens once the descriptor write is done (onDescriptorWrite).
                    setState(new StateReceiveData());
                } else {
                    // The next read is issued only after the previous one has completed, keeping
                    // one GATT operation in flight.
                    gatt.readCharacteristic(characteristicsToRead.get(0));
                }
            }
        }
    }

    private class StateReceiveData extends State {

        /**
         * Expected number of the next packet, kept in 0..255 to match the sensor's 8-bit counter.
         */
        int currentPacketNumber = 0;
        /**
         * Index of the first sample in the next data callback, counting padded samples too.
         */
        int currentSampleNumber = 0;

        @Override
        void enterState(BluetoothGatt gatt) {
            // Enabling locally only routes notifications to this client. Writing the descriptor
            // asks the sensor to send them, and its completion triggers notifyOpened.
            gatt.setCharacteristicNotification(controlPointCharacteristic, true);
            final BluetoothGattDescriptor clientConfig = controlPointCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(clientConfig);
        }

        @Override
        void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            if (characteristic == controlPointCharacteristic) {
                // Read once into a local, so a concurrent setListener cannot change the listener
                // partway through one packet.
                SensorSession.Listener listener = LESensorSession.this.listener;
                byte value[] = characteristic.getValue();
                // A packet holds a type byte, a packet number and then 2-byte samples, so it must
                // be even and at least 4 bytes. For example, a 20-byte packet carries 9 samples.
                if (value.length < 4 || value.length % 2 != 0) {
                    closeWithError(new SensorProtocolViolationException("Invalid packet length"));
                    return;
                }
                int packetType = value[0] & 0xFF;
                int packetNumber = value[1] & 0xFF;
                byte[] rawData = Arrays.copyOfRange(value, 2, value.length);
                int sampleCount = rawData.length / 2;
                if (packetType != PACKET_TYPE_DEFAULT && packetType != PACKET_TYPE_NO_MOVEMENT) {
                    closeWithError(new SensorProtocolViolationException("Invalid packet type code", String.valueOf(packetType)));
                    return;
                }
                // A jump in the counter means packets were lost. Each lost packet is assumed to
                // have held as many samples as this one.
                if (packetNumber != currentPacketNumber) {
                    int diff = packetNumber - currentPacketNumber;
                    if (diff < 0) {
                        // Handles counter wrap. Expecting 254 and receiving 1 gives -253 + 256 = 3
                        // lost packets (254, 255 and 0). With 9 samples per packet that is 27
                        // padded samples.
                        diff += 256;
                    }
                    int diffInSamples = diff * sampleCount;
                    // The padding value is this packet's second sample, bytes 2..3 of rawData. A
                    // one-sample packet has no such bytes, and copyOfRange fills them with zeros.
                    byte[] paddingWord = Arrays.copyOfRange(rawData, 2, 4);
                    rawData = padSampleDataPacket(rawData, paddingWord, diffInSamples);
                    // Resynchronises to the received number, and the increment below then expects
                    // the packet after it.
                    currentPacketNumber = packetNumber;
                    accounting.addPaddingEvent(diffInSamples);
                    if (listener != null) {
                        listener.onSensorSessionPaddedTrack(LESensorSession.this, TRACK_NAME, diffInSamples);
                    }
                }
                if (listener != null) {
                    listener.onSensorSessionReceivedData(LESensorSession.this, rawData, TRACK_NAME, currentSampleNumber);
                }
                // Advances by the delivered sample count, padding included. For example, 27 padded
                // samples plus 9 real ones move the index by 36.
                currentSampleNumber += rawData.length / 2;
                currentPacketNumber += 1;
                // Masking wraps the counter from 255 back to 0.
                currentPacketNumber = currentPacketNumber & 0xFF;
            }
        }
    }

    /**
     * Builds numberOfSamples copies of the 2-byte padding word followed by the packet. For
     * example, a 6-byte packet with 4 padding samples gives (3 + 4) * 2 = 14 bytes.
     */
    private byte[] padSampleDataPacket(byte[] newPacket, byte[] paddingWord, int numberOfSamples) {
        int totalSize = (newPacket.length / 2 + numberOfSamples) * 2;
        ByteBuffer bytebuffer = ByteBuffer.allocateDirect(totalSize);
        for (int i = 0; i < numberOfSamples; i += 1) {
            bytebuffer.put(paddingWord);
        }
        bytebuffer.put(newPacket);

        byte[] bytearray = new byte[totalSize];
        // Rewinding moves the position back to 0 so the following get copies the whole buffer from
        // the start.
        bytebuffer.rewind();

        // After a full copy, get leaves the position at totalSize. Any other position is reported
        // as an IllegalStateException.
        if (bytebuffer.get(bytearray).position() != totalSize) {
            throw new IllegalStateException("ByteBuffer did not return the nuber of bytes we asked");
        }
        return bytearray;
    }

    /**
     * Counts gaps: one event per detected jump in the packet counter, plus the total number of
     * samples inserted to fill them.
     */
    private class Accounting {

        private long numberOfPaddingEvents = 0;

        private long numberOfPaddedSamples = 0;

        public void addPaddingEvent(long numberOfPaddedSamples) {
            this.numberOfPaddedSamples += numberOfPaddedSamples;
            this.numberOfPaddingEvents += 1;
        }

        public SessionAccounting toSessionAccounting() {
            return new SessionAccounting(numberOfPaddingEvents, numberOfPaddedSamples);
        }
    }

    /**
     * Any non-success status closes the session, whatever GATT object it came from. The other
     * events are passed to the current state only when they belong to currentGatt.
     */
    private final BluetoothGattCallback gattHandler = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                closeWithError(new SensorIOException("Connection state error: " + getGattErrorDescription(status)));
            } else if (newState == BluetoothGatt.STATE_CONNECTED) {
                if (currentState != null) {
                    closeWithError(new SensorException("Sensor got connected twice"));
                } else {
                    setState(new StateReadServices());
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // Reports the end without calling closeWithError, so the GATT object is not closed
                // here.
                notifyClosed(new SensorIOException("Connection closed unexpectedly"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                closeWithError(new SensorIOException("Service discovery error: " + getGattErrorDescription(status)));
            } else if (currentGatt == gatt) {
                if (currentState != null) {
                    currentState.onServicesDiscovered(gatt.getServices());
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                closeWithError(new SensorIOException("Characteristic read error: " + getGattErrorDescription(status)));
            } else if (currentGatt == gatt) {
                if (currentState != null) {
                    currentState.onCharacteristicRead(gatt, characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                closeWithError(new SensorIOException("Characteristic write error: " + getGattErrorDescription(status)));
            } else if (currentGatt == gatt) {
                if (currentState != null) {
                    currentState.onCharacteristicWrite(characteristic);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // GATT takes one operation at a time, so the listener may write (startStreaming) only
            // from here on.
            if (currentGatt == gatt) {
                // The write status is not checked here; only the GATT object has to match.
                notifyOpened();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (currentGatt == gatt) {
                if (currentState != null) {
                    currentState.onCharacteristicChanged(characteristic);
                }
            }
        }
    };

    /**
     * Maps the GATT status codes listed below to their constant names, for use in error messages.
     */
    private static final SparseArray<String> GATT_ERROR_MAP = new SparseArray<String>();

    static {
        // Known GATT errors
        GATT_ERROR_MAP.put(BluetoothGatt.GATT_READ_NOT_PERMITTED, "GATT_READ_NOT_PERMITTED");
        GATT_ERROR_MAP.put(BluetoothGatt.GATT_WRITE_NOT_PERMITTED, "GATT_WRITE_NOT_PERMITTED");
        GATT_ERROR_MAP.put(BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION, "GATT_INSUFFICIENT_AUTHENTICATION");
        GATT_ERROR_MAP.put(BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, "GATT_REQUEST_NOT_SUPPORTED");
        GATT_ERROR_MAP.put(BluetoothGatt.GATT_INVALID_OFFSET, "GATT_INVALID_OFFSET");
        GATT_ERROR_MAP.put(BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, "GATT_INVALID_ATTRIBUTE_LENGTH");
    }

    /**
     * A code missing from the map is shown as its decimal number.
     */
    private static String getGattErrorDescription(int error) {
        String s = GATT_ERROR_MAP.get(error);
        if (s == null) {
            s = Integer.toString(error);
        }
        return s;
    }
}
