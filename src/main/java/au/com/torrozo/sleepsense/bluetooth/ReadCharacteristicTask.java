/*
 * Starts a GATT read of one characteristic when its service and characteristic are found. run
 * always returns false, so no retry is requested; TaskQueue completes a read task at the head in
 * onReadResult.
 */
package au.com.torrozo.sleepsense.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class ReadCharacteristicTask extends BleTask {

    private UUID serviceUuid;
    private UUID characteristicUuid;

    @Override
    public boolean run(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        if(service != null) {
            BluetoothGattCharacteristic c = service.getCharacteristic(characteristicUuid);
            if(c != null) {
                gatt.readCharacteristic(c);
            }
        }
        return false;
    }
}
