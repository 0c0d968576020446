/*
 * Relays the platform's connection, service-discovery and write callbacks into three processors,
 * and offers a one-shot wait on each. Connection state is held both in connectionState and in a
 * BehaviorProcessor that replays the latest state, so waitForConnection() succeeds at once when
 * already connected. The service and write streams replay nothing, so a wait must be subscribed
 * before the event it waits for fires. Each wait completes after one matching event.
 */
package au.com.torrozo.sleepsense.device

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import java.util.concurrent.TimeUnit

/**
 * Turns a GATT connection's callbacks into streams a device can wait on.
 */
open class GattCallback : BluetoothGattCallback() {

    class ConnectionTimeoutException : Throwable()

    var connectionState = BluetoothProfile.STATE_DISCONNECTED
        private set
    val isConnected: Boolean get() = connectionState == BluetoothProfile.STATE_CONNECTED

    /**
     * Seeded with the disconnected state, so every new subscriber gets a current value first.
     */
    private val states = BehaviorProcessor.createDefault(connectionState)
    private val services = PublishProcessor.create<Int>()
    private val writes = PublishProcessor.create<BluetoothGattCharacteristic>()

    /**
     * Emits once connected, or fails with ConnectionTimeoutException after timeoutMs.
     */
    fun waitForConnection(timeoutMs: Long): Flowable<Int> =
        states.filter { it == BluetoothProfile.STATE_CONNECTED }
            .take(1)
            .timeout(timeoutMs, TimeUnit.MILLISECONDS, Flowable.error(ConnectionTimeoutException()))

    fun waitForServices(): Flowable<Int> = services.take(1)

    /**
     * Matches only by UUID, so a write to any characteristic with that UUID ends the wait.
     */
    fun waitForCharacteristic(characteristic: BluetoothGattCharacteristic): Flowable<BluetoothGattCharacteristic> =
        writes.filter { it.uuid == characteristic.uuid }.take(1)

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        connectionState = newState
        states.onNext(newState)
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        // Forwards the discovery status code, which waitForServices() emits unchanged.
        services.onNext(status)
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        writes.onNext(characteristic)
    }
}
