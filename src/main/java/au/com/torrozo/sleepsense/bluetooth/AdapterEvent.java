/*
 * Event types published by the Bluetooth manager: marker subclasses for adapter on, off and
 * disabled, plus a scan result that carries the device, the raw advert bytes and the signal
 * strength.
 */
package au.com.torrozo.sleepsense.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.Set;
import java.util.UUID;

public class AdapterEvent {

    public static class AdapterOn extends AdapterEvent {}
    public static class AdapterOff extends AdapterEvent {}
    public static class AdapterDisabled extends AdapterEvent {}

    public static class ScanResult extends AdapterEvent {

        private BluetoothDevice device;
        private byte[] scanRecord;
        private int rssi;
        private Set<UUID> uuids;

        public ScanResult(BluetoothDevice device, byte[] scanRecord, int rssi) {
            this.device = device;
            this.scanRecord = scanRecord;
            this.rssi = rssi;
            // Service UUIDs are parsed once, at construction; a null advert gives an empty set.
            this.uuids = UuidParser.parseUuids(scanRecord);
        }

    }

}
