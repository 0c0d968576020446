/*
 * Wraps one Bluetooth LE device in lazy RxJava flows that share one GattCallback. connect opens a
 * GATT link on the main looper and waits on the callback. getService chains onto connect and
 * writeCharacteristic onto getService, so a write first connects, then finds or discovers the
 * service, then writes and waits for the answer. Each successful connect stamps the activity time
 * and records usage for a device type chosen from the subclass. A one-second ticker drops the link
 * once it has been connected and idle past the idle timeout.
 */
package au.com.torrozo.sleepsense.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import au.com.torrozo.sleepsense.device.control.PresetController
import au.com.torrozo.sleepsense.device.stream.StreamingDevice
import au.com.torrozo.sleepsense.foreground.UserProfile
import au.com.torrozo.sleepsense.logging.LogHelper
import io.reactivex.Flowable
import io.reactivex.Observable
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

abstract class BaseBleDevice(
    context: Context,
    private val device: BluetoothDevice
) {
    val address: String get() = device.address
    /**
     * Reflects the state the callback last stored, not whether the gatt field is set.
     */
    val isConnected: Boolean get() = gattCallback.connectionState == BluetoothProfile.STATE_CONNECTED

    private var connectTimeoutMs = 15_000L
    private var idleTimeoutMs = 7_000L

    private val appContext: Context = context.applicationContext
    private val gattCallback = GattCallback()
    private var gatt: BluetoothGatt? = null

    /**
     * -1 means no connect has emitted yet, and isIdle treats that as never idle.
     */
    private var lastActivityMs: Long = -1L

    private val connectionTicker = Observable.interval(1L, TimeUnit.SECONDS)

    init {
        // drops the connection once the device has been idle for too long
        connectionTicker
            .filter { isConnected && isIdle() }
            .subscribe { disconnect() }
    }

    /**
     * With the default 7,000 ms timeout, a last activity at 10,000 ms makes the device idle from
     * 17,000 ms on. Every write passes through connect, which restamps the time.
     */
    protected open fun isIdle() =
        lastActivityMs != -1L && Date().time - lastActivityMs >= getIdleTimeoutMs()

    protected val context: Context get() = appContext

    protected fun getGatt() = gatt

    protected fun setGatt(g: BluetoothGatt?) {
        gatt = g
    }

    protected fun getDevice() = device

    protected fun getGattCallback(): GattCallback = gattCallback

    open fun <T: BaseBleDevice>connect(): Flowable<T> {
        return Flowable
            .defer {
                // An existing link is reused only when a gatt exists and the callback also reports
                // it connected.
                if (gatt != null && gattCallback.isConnected) {
                    Flowable.just(this as T)
                } else {
                    // connectGatt runs on the main looper rather than the subscribing thread.
                    // autoConnect is false, so it is a single direct attempt.
                    Handler(Looper.getMainLooper()).post {
                        LogHelper.logVerbose("connectGatt")
                        setGatt(device.connectGatt(context, false, gattCallback))
                    }
                    // Succeeds or fails as the callback decides within getConnectTimeoutMs, 15,000
                    // ms unless overridden. The cast to T is unchecked.
                    gattCallback.waitForConnection(getConnectTimeoutMs()).map { this as T }
                }
            }.doOnNext {
                // Runs for reused and new links alike, so usage is recorded on every emission.
                markActivity()
                sendUsage()
            }
    }

    fun disconnect() {
        LogHelper.logVerbose("Cancelling connection on device")
        // The gatt is kept, so a later connect relies on the callback state to decide whether to
        // reconnect.
        gatt?.disconnect()
    }

    /**
     * Emits this device, cast to the caller's type, once the callback confirms the write.
     */
    protected fun <T: BaseBleDevice>writeCharacteristic(serviceUUID: UUID, characteristicUUID: UUID, value: ByteArray): Flowable<T> {
        return Flowable.defer {
            getService<T>(serviceUUID)
                .flatMap { service ->
                    findCharacteristic(service, characteristicUUID)?.let {
                        // A write the stack refuses, as while another operation is pending, fails
                        // at once instead of waiting for an answer that never comes.
                        if (writeValue(it, value)) gattCallback.waitForCharacteristic(it)
                            .map { this as T }
                        else Flowable.error(WriteRefusedException())
                    } ?: Flowable.error(CharacteristicMissingException())
                }
        }
    }

    protected fun findCharacteristic(service: BluetoothGattService?, characteristicUUID: UUID): BluetoothGattCharacteristic? {
        return service?.getCharacteristic(characteristicUUID)
    }

    protected fun <T: BaseBleDevice>getService(serviceUUID: UUID): Flowable<BluetoothGattService> {
        return Flowable.defer {
            connect<T>()
                .flatMap {
                    // A cached service is used directly. Otherwise discovery starts and the lookup
                    // is repeated after the callback reports services.
                    gatt?.getService(serviceUUID)?.let {
                        Flowable.just(it)
                    } ?: run {
                        gatt?.discoverServices()
                        // A service still missing after discovery fails as a missing characteristic.
                        gattCallback.waitForServices().map {
                            gatt?.getService(serviceUUID) ?: throw CharacteristicMissingException()
                        }
                    }
                }
        }
    }

    private fun writeValue(characteristic: BluetoothGattCharacteristic, bs: ByteArray): Boolean {
        // The default write type expects a response from the device, which is what
        // waitForCharacteristic waits on.
        characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        characteristic.value = bs
        // False when there is no gatt or when the stack refuses the write.
        return gatt?.writeCharacteristic(characteristic) == true
    }

    /**
     * Subclasses may override this and getIdleTimeoutMs to change the waits used above.
     */
    open fun getConnectTimeoutMs(): Long {
        return this.connectTimeoutMs
    }

    open fun getIdleTimeoutMs(): Long {
        return this.idleTimeoutMs
    }

    class CharacteristicMissingException: Throwable()
    class WriteRefusedException: Throwable()

    private fun markActivity() {
        lastActivityMs = Date().time
    }

    private fun sendUsage() {
        UserProfile.getInstance().addDeviceUsage(deviceType, Date().time)
    }

    /**
     * PresetController is tested before StreamingDevice, so a device that is both counts as BASE.
     * Any other device counts as PUMP.
     */
    private val deviceType: DeviceType get() =
        when(this) {
            is PresetController-> DeviceType.BASE
            is StreamingDevice -> DeviceType.TRACKER
            else -> DeviceType.PUMP
        }
}
