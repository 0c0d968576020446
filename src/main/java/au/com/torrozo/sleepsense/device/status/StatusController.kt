/*
 * Commands one side of an air pump over BLE. inflate, deflate, stop and setFirmness each pass an
 * opcode from the companion constants, the side and a value to writeCommand. writeCommand writes a
 * three-byte packet to characteristic 0xffe1 of service 0xffe0. setFirmness scales its 0 to 1
 * float to a rounded percentage, so a firmness of 0.734 becomes round(73.4) = 73 and sends [3,
 * side ordinal, 73].
 */
package au.com.torrozo.sleepsense.device.status

import android.bluetooth.BluetoothDevice
import android.content.Context
import au.com.torrozo.sleepsense.bluetooth.UuidParser
import au.com.torrozo.sleepsense.bluetooth.pump.PumpModels
import au.com.torrozo.sleepsense.device.BaseBleDevice
import io.reactivex.Flowable
import java.util.UUID

class StatusController(context: Context, bluetoothDevice: BluetoothDevice): BaseBleDevice(context, bluetoothDevice) {

    fun connectDevice(): Flowable<StatusController> {
        return connect()
    }

    /**
     * Only the opcode matters for inflate, deflate and stop, so each sends a value byte of 0.
     */
    fun inflate(side: PumpModels.PumpSide) = writeCommand(INFLATE, side, 0)

    fun deflate(side: PumpModels.PumpSide) = writeCommand(DEFLATE, side, 0)

    fun stop(side: PumpModels.PumpSide) = writeCommand(STOP, side, 0)

    /**
     * firmness runs from 0 (softest) to 1 (firmest).
     */
    fun setFirmness(side: PumpModels.PumpSide, firmness: Float) = writeCommand(SET_FIRMNESS, side, Math.round(firmness * 100))

    // The pump takes three bytes: command, side (0 left, 1 right) and a 0-100 value.
    private fun writeCommand(command: Int, side: PumpModels.PumpSide, value: Int): Flowable<StatusController> =
        writeCharacteristic(serviceUuid, characteristicUuid, byteArrayOf(command.toByte(), side.ordinal.toByte(), value.toByte()))

    /**
     * serviceUuid is public, while the characteristic UUID and opcodes stay private to
     * writeCommand.
     */
    companion object {
        val serviceUuid: UUID = UuidParser.uuidFromShort(0xffe0)
        private val characteristicUuid: UUID = UuidParser.uuidFromShort(0xffe1)
        // Opcodes written as the first byte of every packet.
        private const val STOP = 0
        private const val INFLATE = 1
        private const val DEFLATE = 2
        private const val SET_FIRMNESS = 3
    }
}
