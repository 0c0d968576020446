package au.com.torrozo.sleepsense.device.status

import android.bluetooth.BluetoothDevice
import android.content.Context
import au.com.torrozo.sleepsense.bluetooth.UuidParser
import au.com.torrozo.sleepsense.device.BaseBleDevice
import io.reactivex.Flowable
import java.util.UUID

class StatusController(context: Context, bluetoothDevice: BluetoothDevice): BaseBleDevice(context, bluetoothDevice) {

    fun getDeviceType(): Flowable<StatusController> {
        return connect()
    }

    companion object {
        /**
         * This device uses service 0xffe0 and characteristic 0xffe1, not the 0xffe5/0xffe9 pair
         * PresetController writes commands to.
         */
        val serviceUuid: UUID = UuidParser.uuidFromShort(0xffe0)
        private val characteristicUuid: UUID = UuidParser.uuidFromShort(0xffe1)
    }
}
