package com.alvatia.sensor.bt2;

import android.bluetooth.BluetoothDevice;

import com.alvatia.sensor.Sensor;
import com.alvatia.sensor.SensorDetails;
import com.alvatia.sensor.SensorException;
import com.alvatia.sensor.SensorSession;
import com.alvatia.sensor.SessionAccounting;

/**
 * Implements a sensor session over Bluetooth.
 */
public class BT2SensorSession implements SensorSession {

    /**
     * Receives the connected notification before the listener is told the session opened.
     */
    public interface Delegate {

        /**
         * Notifies the sensor has been connected. The sensor details have been set.
         *
         * @param sensor Sensor connected.
         * @param sensorDetails Sensor details which have been set.
         */
        public void notifySensorConnected(Sensor sensor, SensorDetails sensorDetails);
    }

    private final Sensor sensor;

    private final Delegate delegate;

    private final SensorSessionStateMachine sessionStateMachine;

    /**
     * volatile: written on the caller's thread and read on the state machine thread.
     */
    private volatile Listener listener;

    private volatile SensorDetails sensorDetails = null;

    /**
     * Creates a Bluetooth sensor session.
     *
     * @param sensor Sensor the session is related to.
     * @param device Bluetooth device used for the session.
     * @param delegate Object that is notified about the sensor session status.
     */
    public BT2SensorSession(Sensor sensor, BluetoothDevice device, Delegate delegate) {
        this.sensor = sensor;
        this.delegate = delegate;
        this.sessionStateMachine = new SensorSessionStateMachine(device, this);
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public synchronized void open() {
        // A thread can be started only once, so a second open() fails with
        // IllegalThreadStateException.
        sessionStateMachine.start();
    }

    @Override
    public void startStreaming() {
        sessionStateMachine.startStreaming();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void close() {
        // This only signals the state machine. The socket closes and onSensorSessionFinished
        // arrives later, on the state machine thread.
        sessionStateMachine.stop();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void setListener(Listener listener) {
        if (listener == null) {
            throw new NullPointerException("Listener must not be set to null");
        }
        this.listener = listener;
    }

    @Override
    public SensorDetails getSensorDetails() {
        return sensorDetails;
    }

    void setSensorDetails(SensorDetails sensorDetails) {
        if (sensorDetails == null) {
            throw new NullPointerException("Given SensorDetails is null");
        }
        this.sensorDetails = sensorDetails;
    }

    void notifyOpened() {

        // sensorDetails is set in the Info state before Ready is entered, so the delegate sees
        // non-null details.
        delegate.notifySensorConnected(sensor, sensorDetails);

        // Events raised before a listener is set are dropped.
        if (listener != null) {
            listener.onSensorSessionOpened(this);
        }
    }

    void notifyFinished(SensorException e) {

        if (listener != null) {
            // Both accounting figures are always zero here.
            SessionAccounting sessionAccounting = new SessionAccounting(0L, 0L);
            listener.onSensorSessionFinished(this, sessionAccounting, e);
        }
    }

    void notifyReceivedData(byte[] data, String streamName, int startSample) {

        if (listener != null) {
            listener.onSensorSessionReceivedData(this, data, streamName, startSample);
        }
    }
}
