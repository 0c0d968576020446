/*
 * Classifies scanned Bluetooth devices by the service UUIDs parsed from their scan record. A base,
 * a pump and a tracker are each matched by one service UUID, and accept keeps any device that
 * matches one of the three.
 */
package au.com.torrozo.sleepsense.bluetooth

import au.com.torrozo.sleepsense.device.control.PresetController
import au.com.torrozo.sleepsense.device.status.StatusController
import com.alvatia.sensor.le.LESensorSession
import java.util.UUID

/**
 * Tells the product's devices apart by the service their adverts announce.
 */
object DeviceFilter {

    fun accept(device: BleScanner.ScannedDevice): Boolean =
        isBase(device) || isPump(device) || isTracker(device)

    fun isBase(device: BleScanner.ScannedDevice) = advertises(device, PresetController.serviceUuid)

    fun isPump(device: BleScanner.ScannedDevice) = advertises(device, StatusController.serviceUuid)

    fun isTracker(device: BleScanner.ScannedDevice) = advertises(device, LESensorSession.ALVATIA_SERVICE_UUID)

    /**
     * Parses the scan record on every call, so accept may parse the same record up to three times.
     */
    private fun advertises(device: BleScanner.ScannedDevice, service: UUID) =
        UuidParser.parseUuids(device.scanRecord).contains(service)
}
