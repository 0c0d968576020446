package au.com.torrozo.sleepsense.bluetooth;

/**
 * A queued characteristic write; the queue completes it when the write is acknowledged.
 */
public class WriteCharacteristicTask extends BleTask {
}
