/*
 * Opens one sensor session per subscription to signals() and turns the payloads it delivers into
 * TrackerSignal values. The listener starts streaming once the session opens. It decodes each
 * payload as little-endian 16-bit samples and emits a null signal for every padded sample. It
 * completes, or fails with the session's error, when the session finishes. Disposing the
 * subscription clears the session field and closes the session, so isIdle() is true again.
 */
package au.com.torrozo.sleepsense.device.stream

import com.alvatia.sensor.Sensor
import com.alvatia.sensor.SensorException
import com.alvatia.sensor.SensorManager
import com.alvatia.sensor.SessionAccounting
import com.alvatia.sensor.SensorSession
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Streams a tracker's force signal through a sensor session to the tracker's address.
 */
class TrackerDataSource(private val device: StreamingDevice) {

    /**
     * A 16-bit force sample scaled to 0..1; null where the sensor padded lost samples.
     */
    class TrackerSignal(val value: Float?)

    private var session: SensorSession? = null

    /**
     * Idle until its signals are streaming.
     */
    fun isIdle() = session == null

    fun signals(): Flowable<TrackerSignal> = Flowable.create<TrackerSignal>({ emitter ->
        val sensorSession = SensorManager.getInstance().createSession(Sensor(device.address, null, true))
        session = sensorSession
        sensorSession.setListener(object : SensorSession.Listener {
            /** The padded copies that open the next payload, already passed on as nulls. */
            private var padded = 0

            override fun onSensorSessionOpened(session: SensorSession) = session.startStreaming()

            override fun onSensorSessionFinished(session: SensorSession, accounting: SessionAccounting?, e: SensorException?) {
                // tryOnError drops the error, instead of passing it to RxJava's global handler,
                // when the subscriber is already gone.
                if (e != null) emitter.tryOnError(e) else emitter.onComplete()
            }

            override fun onSensorSessionReceivedData(session: SensorSession, payload: ByteArray, track: String, numberOfSamples: Int) {
                // Starts past the samples that onSensorSessionPaddedTrack already emitted as
                // nulls. For example, with padded 2 and a 10-byte payload, only samples 2 to 4 are
                // emitted. An odd trailing byte is ignored.
                for (i in padded until payload.size / 2) {
                    // Low byte first: the bytes 0x34 then 0x12 give 0x1234 = 4660, which is
                    // emitted as 4660 / 65535 ≈ 0.071.
                    val sample = (payload[2 * i].toInt() and 0xFF) or ((payload[2 * i + 1].toInt() and 0xFF) shl 8)
                    emitter.onNext(TrackerSignal(sample / 65535f))
                }
                padded = 0
            }

            override fun onSensorSessionPaddedTrack(session: SensorSession, track: String, numberOfPaddedSamples: Int) {
                padded = numberOfPaddedSamples
                // Emitted at once, and remembered in padded so the next payload does not emit
                // these samples a second time.
                repeat(numberOfPaddedSamples) { emitter.onNext(TrackerSignal(null)) }
            }
        })
        emitter.setCancellable {
            session = null
            sensorSession.close()
        }
        // Opened last, after the listener and the cancel action are in place, so the opened
        // callback finds its listener.
        sensorSession.open()
    }, BackpressureStrategy.LATEST).subscribeOn(AndroidSchedulers.mainThread())
}
