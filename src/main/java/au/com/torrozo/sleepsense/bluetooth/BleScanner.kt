/*
 * Turns the Android Bluetooth adapter into Rx streams: a broadcast receiver maps adapter state
 * changes to BluetoothState events, and a scan callback suited to the OS version pushes named
 * devices into a shared subject. start must run first, because it sets the context, adapter and
 * callbacks that waitForPowerOn and the scans read. A scan waits for power-on and then starts the
 * platform scan. It collects devices for scanTimeout seconds, drops repeats and DeviceFilter
 * rejects, sorts by signal, and stops the scan however the stream ends.
 */
package au.com.torrozo.sleepsense.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import au.com.torrozo.sleepsense.logging.LogHelper
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

object BleScanner {

    /**
     * Seconds a scan keeps collecting results before it emits its list.
     */
    private var scanTimeout = 4L

    /**
     * With Delegates.notNull, reading these before start throws IllegalStateException.
     */
    private var mContext: Context by Delegates.notNull()
    private var mBluetoothAdapter: BluetoothAdapter by Delegates.notNull()
    private var mOnScanCallback: ScanCallback by Delegates.notNull()
    private var mOnLeScanCallback: BluetoothAdapter.LeScanCallback by Delegates.notNull()
    private var mStateBroadcastReceiver: BroadcastReceiver  by Delegates.notNull()


    /**
     * PublishSubject keeps no history, so a subscriber sees only events sent after it subscribes.
     */
    private val mStatePublishSubject = PublishSubject.create<BluetoothState>()
    private val mScannedDevicesSubject = PublishSubject.create<ScannedDevice>()


    @JvmStatic
    fun start(context: Context) {
        // The receiver object is built before registerReceiver reads mStateBroadcastReceiver, so
        // this order must stay.
        registerStateReceiver()
        registerScanCallback()
        // The application context keeps this long-lived receiver from holding an Activity.
        mContext = context.applicationContext
        mContext.registerReceiver(mStateBroadcastReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    }

    private fun registerScanCallback() {
        // Only one of the two callback fields is set, and it matches the branch that startScan and
        // its doFinally take on the same OS version.
        if (isLollipopOrLater()) {
            mOnScanCallback = object : ScanCallback() {
                @SuppressLint("NewApi")
                override fun onScanResult(callbackType: Int, result: ScanResult?) {
                    if (result != null) {
                        // Only devices with a name are published, so ScannedDevice.name reads
                        // device.name from these results.
                        if (result.device.name != null) {
                            // A missing scan record becomes an empty array.
                            mScannedDevicesSubject
                                    .onNext(ScannedDevice(result.device, result.rssi, result.scanRecord?.bytes ?: ByteArray(0)))
                        }
                    }
                }

                override fun onBatchScanResults(results: MutableList<ScanResult>?) {

                }

                override fun onScanFailed(errorCode: Int) {

                }
            }
        } else {
            mOnLeScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
                if (device != null) {
                    if (device.name != null) {
                        mScannedDevicesSubject.onNext(ScannedDevice(device, rssi, scanRecord))
                    }
                }
            }
        }
    }

    private fun registerStateReceiver(){
        mStateBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null && intent.action != null){
                    when(intent.action) {
                        BluetoothAdapter.ACTION_STATE_CHANGED -> {
                            // Any other value, including an absent extra (getInt returns 0), maps
                            // to OFF; extras!! throws if the intent has no extras.
                            val bluetoothState = when (intent.extras!!.getInt(BluetoothAdapter.EXTRA_STATE)) {
                                BluetoothAdapter.STATE_TURNING_OFF -> BluetoothState.TURNING_OFF
                                BluetoothAdapter.STATE_TURNING_ON -> BluetoothState.TURNING_ON
                                BluetoothAdapter.STATE_ON -> BluetoothState.ON
                                else -> BluetoothState.OFF
                            }
                            mStatePublishSubject.onNext(bluetoothState)
                        }
                    }
                }
            }
        }
    }


    @JvmStatic
    fun waitForPowerOn(): Observable<Any> {
        // defer checks isEnabled at subscription time; if the adapter is on it emits true and
        // completes, otherwise it emits on the first ON event.
        return Observable.defer<Any> {
            if (mBluetoothAdapter.isEnabled) Observable.just(true)
            else {

                LogHelper.logVerbose("Waiting for bluetooth to power on...")

                // Only transitions after this subscription are seen, since the source subject does
                // not replay.
                observeState()
                        .filter { t -> t == BluetoothState.ON }
                        .take(1)
            }
        }
    }

    private fun isLollipopOrLater(): Boolean  {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }


    @JvmStatic
    fun observeState(): Observable<BluetoothState> {
        // Each call builds a new replay connection, so the latest state is replayed only among
        // subscribers of the same returned Observable.
        return mStatePublishSubject.hide().replay(1)
                .autoConnect()
    }

    @JvmStatic
    fun scanAllDevices(): Single<List<ScannedDevice>> {
        // defer makes each subscription start its own scan.
        return Single.defer {
            startScan()
        }
    }

    @JvmStatic
    fun scanForAddresses(addresses: List<String>): Single<List<ScannedDevice>> {
        return Single.defer {
            startScan(addresses)
        }
    }

    /**
     * The default empty list gives no ScanFilters, so every named device is reported. Sorting by
     * y.rssi - x.rssi puts -40 before -70.
     */
    private fun startScan(macAddress : List<String> = ArrayList()): Single<List<ScannedDevice>> {
        LogHelper.logVerbose("Starting scan...")

        // Scanning begins once power-on is confirmed, as the LE scanner exists only while the
        // adapter is on. A new DuplicateFilter is made for each scan, so duplicates are dropped
        // only within one scan.
        return waitForPowerOn()
                .doOnNext {
                    if (isLollipopOrLater()) {
                        val scanSettings = ScanSettings.Builder().build()

                        // One filter per address; Android reports a result that matches any filter
                        // in the list.
                        val scanFilters = macAddress.map { ScanFilter.Builder().setDeviceAddress(it).build() }
                        mBluetoothAdapter.bluetoothLeScanner.startScan(scanFilters, scanSettings, mOnScanCallback)
                    } else {
                        // This older API takes no address filters, so the addresses are not
                        // applied here.
                        mBluetoothAdapter.startLeScan(mOnLeScanCallback)
                    }
                }
                .flatMap { mScannedDevicesSubject.hide() }
                .filter(DuplicateFilter())
                .take(scanTimeout, TimeUnit.SECONDS)
                .toList()
                // Strongest signal first
                .map { list -> list.sortedWith(Comparator { x, y -> y.rssi - x.rssi }) }
                .doFinally {
                    // doFinally runs on success, error or disposal. The ?. covers
                    // bluetoothLeScanner being null while the adapter is off.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBluetoothAdapter.bluetoothLeScanner?.stopScan(mOnScanCallback)
                    } else {
                        mBluetoothAdapter.stopLeScan(mOnLeScanCallback)
                    }
                }
    }

    class ScannedDevice(val device: BluetoothDevice, val rssi: Int, val scanRecord: ByteArray) {

        val name: String
            get() = device.name
    }

    /**
     * Only the first accepted sighting of each address passes. A device that DeviceFilter rejects
     * is not recorded, so its later results are tested again.
     */
    class DuplicateFilter : Predicate<ScannedDevice> {
        private val seenAddresses = Collections.synchronizedMap(HashMap<String, ScannedDevice>())

        override fun test(scannedDevice: ScannedDevice): Boolean {
            val address = scannedDevice.device.address
            return if (!seenAddresses.containsKey(address) && DeviceFilter.accept(scannedDevice)) {
                seenAddresses[address] = scannedDevice
                true
            } else {
                false
            }
        }
    }

    enum class BluetoothState {
        ON,TURNING_ON,
        OFF, TURNING_OFF
    }
}
