/*
 * Turns on indications for one characteristic. It enables local delivery with
 * setCharacteristicNotification, then writes the indication value to the characteristic's client
 * configuration descriptor so that the peripheral starts sending.
 */
package au.com.torrozo.sleepsense.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class EnableIndicationTask extends BleTask {

    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor UUID.
     */
    private static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private UUID serviceUuid;
    private UUID characteristicUuid;

    public EnableIndicationTask(UUID serviceUuid, UUID characteristicUuid) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    @Override
    public boolean run(BluetoothGatt gatt) {
        // Returns true only while the service has not been discovered, which tells the caller to
        // retry; once the service exists it returns false, even if the characteristic is absent.
        boolean mustRepeat = true;
        BluetoothGattService service = gatt.getService(serviceUuid);
        if(service != null) {
            mustRepeat = false;

            BluetoothGattCharacteristic c = service.getCharacteristic(characteristicUuid);
            if(c != null) {
                gatt.setCharacteristicNotification(c, true);
                BluetoothGattDescriptor descriptor = c.getDescriptor(clientConfigUuid);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }
        return mustRepeat;
    }
}
