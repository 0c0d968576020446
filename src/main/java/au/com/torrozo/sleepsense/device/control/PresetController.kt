/*
 * Controls a bed base's presets and head and foot movement over BLE. sendAction and sendCommand
 * both reduce to an integer command word. writeCommand frames that word with buildCommand and
 * writes it to the command characteristic of the 0xffe5 service. Because Action values are taken
 * from Command entries, both public send methods produce identical packets for the same word.
 */
package au.com.torrozo.sleepsense.device.control

import android.bluetooth.BluetoothDevice
import android.content.Context
import au.com.torrozo.sleepsense.bluetooth.UuidParser
import au.com.torrozo.sleepsense.device.BaseBleDevice
import au.com.torrozo.sleepsense.d.checksum.ChecksumBuilder
import io.reactivex.Flowable
import java.util.UUID

class PresetController(context: Context, bluetoothDevice: BluetoothDevice) : BaseBleDevice(context, bluetoothDevice) {
  /**
   * Overrides the base connect timeout with 15 seconds for this device.
   */
  override fun getConnectTimeoutMs() = 15_000L

  companion object {
    val serviceUuid: UUID = UuidParser.uuidFromShort(0xffe5)
    private val commandUuid: UUID = UuidParser.uuidFromShort(0xffe9)
  }

  fun connectDevice(): Flowable<PresetController> {
    return connect()
  }

  fun sendAction(action: Action): Flowable<BaseBleDevice> {
    // Action.value is already a Command word, so this is equivalent to sendCommand with the
    // matching Command.
    return writeCommand(action.value)
  }

  fun sendCommand(command: Command): Flowable<BaseBleDevice> {
    return writeCommand(command.value)
  }

  private fun writeCommand(command: Int): Flowable<BaseBleDevice> {
    return writeCharacteristic(serviceUuid, commandUuid, buildCommand(command))
  }

  // three fixed header bytes, the command word, then the checksum
  private fun buildCommand(cmd: Int): ByteArray {
    return ChecksumBuilder()
        .appendByte(0xe5)
        .appendByte(0xfe)
        .appendByte(0x16)
        .appendInt(cmd)
        .appendChecksum()
        .bytes
  }
}
