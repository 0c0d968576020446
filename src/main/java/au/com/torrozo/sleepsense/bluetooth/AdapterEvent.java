package au.com.torrozo.sleepsense.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.HashSet;
import java.util.Set;

public class AdapterEvent {

    public static class AdapterOn extends AdapterEvent {}
    public static class AdapterOff extends AdapterEvent {}
    public static class AdapterDisabled extends AdapterEvent {}

    public static class ScanResult2 extends AdapterEvent {

        private BluetoothDevice device;
        private byte[] scanRecord;
        private int rssi;
        private Set<Integer> uuids;

        public ScanResult2(BluetoothDevice device, byte[] scanRecord, int rssi) {
            this.device = device;
            this.scanRecord = scanRecord;
            this.rssi = rssi;
            this.uuids = new HashSet<Integer>();
            uuids.add(rssi);
        }

    }

}
