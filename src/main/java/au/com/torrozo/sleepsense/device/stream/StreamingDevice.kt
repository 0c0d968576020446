/*
 * Runs a streaming session on a BLE device. On subscription, recordActivity posts session setup to
 * the main looper and starts connecting. When the connection emits, it flat-maps to the current
 * TrackerDataSource's signals. Whenever the stream terminates or is cancelled, it clears the
 * session. activeSession is therefore set on the main thread and read and cleared from the Rx
 * chain.
 */
package au.com.torrozo.sleepsense.device.stream

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import au.com.torrozo.sleepsense.device.BaseBleDevice
import au.com.torrozo.sleepsense.logging.LogHelper
import io.reactivex.Flowable
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import java.util.concurrent.Callable

class StreamingDevice(context: Context, bluetoothDevice: BluetoothDevice) : BaseBleDevice(context, bluetoothDevice) {
  /**
   * Null means no session, which is what isIdle reports.
   */
  private var activeSession: TrackerDataSource? = null

  fun connectDevice(): Flowable<StreamingDevice> {
    return connect()
  }

  fun recordActivity(): Flowable<TrackerDataSource.TrackerSignal> {
    // defer repeats the setup post and the connect for every subscriber instead of once at call
    // time.
    return Flowable.defer(Callable {
      Handler(Looper.getMainLooper())
          .post {
            LogHelper.logInfo("Starting streaming session: $address")
            // A busy session is kept; an idle one is replaced.
            if (activeSession?.isIdle() == false) {
              return@post
            }
            activeSession = TrackerDataSource(this)
          }

      // once connected, stream the session's signals and drop the session when the stream ends
      connectDevice()
          .flatMap(Function { activeSession?.signals()
          })
          .doFinally(Action {
            activeSession = null
          })
    })
  }

  /**
   * Idle only while no session is held, whether or not that session is itself busy.
   */
  override fun isIdle(): Boolean {
    return activeSession == null
  }
}
