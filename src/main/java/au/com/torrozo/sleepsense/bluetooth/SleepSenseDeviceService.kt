/*
 * Builds lists of nearby devices of one kind from a single BLE scan, and hands each one out as a
 * device object keyed by its Bluetooth address. Each public method passes a filter and a
 * constructor to scan(). scan() keeps the matching results and maps each through device().
 * device() returns the object already stored for that address, or creates and stores a new one, so
 * an object outlives the scan that found it. init() must run before getInstance(), which throws
 * until then.
 */
package au.com.torrozo.sleepsense.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import au.com.torrozo.sleepsense.device.BaseBleDevice
import au.com.torrozo.sleepsense.device.control.PresetController
import au.com.torrozo.sleepsense.device.status.StatusController
import au.com.torrozo.sleepsense.device.stream.StreamingDevice
import io.reactivex.Single

/**
 * The product's devices nearby, strongest signal first. One device object is kept per address, so
 * repeated scans share its connection.
 */
class SleepSenseDeviceService private constructor(private val context: Context) {

    companion object {
        private var instance: SleepSenseDeviceService? = null

        @JvmStatic
        fun init(context: Context) {
            instance = SleepSenseDeviceService(context.applicationContext)
        }

        @JvmStatic
        fun getInstance() = instance!!
    }

    private val devices = HashMap<String, BaseBleDevice>()

    fun scanDevices(): Single<List<PresetController>> = scan(DeviceFilter::isBase) { PresetController(context, it) }

    fun getTrackerDevices(): Single<List<StreamingDevice>> = scan(DeviceFilter::isTracker) { StreamingDevice(context, it) }

    fun scanPumps(): Single<List<StatusController>> = scan(DeviceFilter::isPump) { StatusController(context, it) }

    private fun <T : BaseBleDevice> scan(kind: (BleScanner.ScannedDevice) -> Boolean, create: (BluetoothDevice) -> T) =
        BleScanner.scanAllDevices().map { found -> found.filter(kind).map { device(it.device.address, create) } }

    /**
     * Synchronized so that two lookups of the same address cannot both create an object.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun <T : BaseBleDevice> device(address: String, create: (BluetoothDevice) -> T): T =
        devices.getOrPut(address) { create(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)) } as T
}
