/*
 * Runs one sensor session's Bluetooth connection and protocol on its own thread. start launches
 * the thread, which connects with the default socket and then the fallback, drives
 * SensorSessionState objects until stop clears keepRunning, closes the socket and reports the
 * termination reason to the BT2SensorSession. startStreaming and stop hand their flags over under
 * this object's monitor and wake waitForStartStreaming. The socket and channel list are written
 * and read by the states on that thread.
 */
package com.alvatia.sensor.bt2;

import android.bluetooth.BluetoothDevice;
import android.os.Process;
import android.util.Log;

import com.alvatia.sensor.SensorConnectingException;
import com.alvatia.sensor.SensorDetails;
import com.alvatia.sensor.SensorException;
import com.alvatia.sensor.SensorIOException;
import com.alvatia.sensor.SensorProtocolViolationException;
import com.alvatia.sensor.SensorTimeoutException;

import java.io.IOException;
import java.util.List;

class SensorSessionStateMachine {

    private static final int STATE_MACHINE_THREAD_PRIORITY = Process.THREAD_PRIORITY_URGENT_AUDIO;

    private final BluetoothDevice device;

    private final BT2SensorSession session;

    /**
     * Set only when a socket type connects; it stays null if stop comes first or every attempt
     * fails.
     */
    private BTSocket btSocket;

    private List<String> channels;

    private volatile boolean keepRunning = true;

    private boolean startStreamingCalled = false;

    /**
     * Connects, runs the states, then always closes the socket and notifies the session, in that
     * order.
     */
    private final Thread stateMachineThread = new Thread() {
        @Override
        public void run() {
            Process.setThreadPriority(STATE_MACHINE_THREAD_PRIORITY);

            SensorException terminationReason = null;
            // SensorExceptions pass through, IOExceptions become SensorIOException and anything
            // else becomes a generic SensorException; a normal stop leaves the reason null.
            try {
                openBluetoothSocket();
                runStateMachine();
            } catch (SensorException e) {
                terminationReason = e;
            } catch (IOException e) {
                terminationReason = new SensorIOException("IO Error", e);
            } catch (Throwable e) {
                terminationReason = new SensorException("Unexpected exception", e);
            }

            // Closing and notifying are guarded separately, so a failure while closing still lets
            // the session hear that it finished.
            try {
                closeBluetoothSocket();
            } catch (Throwable e) {
                Log.e("AlvatiaSensor", "Failed closing socket", e);
            }

            try {
                notifyFinished(terminationReason);
            } catch (Throwable e) {
                Log.e("AlvatiaSensor", "SensorSession.notifyFinished threw exception", e);
            }
        }
    };

    public SensorSessionStateMachine(BluetoothDevice device, BT2SensorSession session) {

        this.device = device;
        this.session = session;
    }

    public void start() {
        // A Thread can only be started once, so a second call throws IllegalThreadStateException.
        stateMachineThread.start();
    }

    public void stop() {
        synchronized (this) {
            // The loop ends only after the current step returns, so a state blocked in a socket
            // read finishes or times out first.
            keepRunning = false;
            this.notify();
        }
    }

    public void startStreaming() {
        synchronized (this) {
            startStreamingCalled = true;
            this.notify();
        }
    }

    /**
     * Returns at once if streaming was requested or the session stopped; otherwise it waits once
     * and reports the flag. A stop or spurious wake-up returns false, and StateReady then loops
     * back here.
     */
    boolean waitForStartStreaming() {
        synchronized (this) {
            if (startStreamingCalled) {
                return true;
            } else if (!keepRunning) {
                return false;
            }

            try {
                this.wait();
            } catch (InterruptedException e) {
                // Ignored
            }

            return startStreamingCalled;
        }
    }

    BTSocket getSocket() {
        return btSocket;
    }

    void setChannels(List<String> channels) {
        this.channels = channels;
    }

    List<String> getChannels() {
        return channels;
    }

    /**
     * Forwarded before notifyReady so the session already holds the details it passes on when it
     * reports the open.
     */
    void notifySensorDetails(SensorDetails sensorDetails) {
        session.setSensorDetails(sensorDetails);
    }

    void notifyReady() {
        session.notifyOpened();
    }

    void notifyReceivedData(byte[] data, String streamName, int startSample) {
        session.notifyReceivedData(data, streamName, startSample);
    }

    void notifyFinished(SensorException terminationReason) {
        session.notifyFinished(terminationReason);
    }

    private void openBluetoothSocket() throws SensorConnectingException {
        SensorConnectingException exception = null;

        // Socket types tried in order until one connects.
        final BTSocket[] socketTypes = {
                new BTSocketDefault(device),
                new BTSocketFallback(device)
        };

        for (BTSocket socketType : socketTypes) {
            // Stopping between attempts returns with no socket; runStateMachine then sees
            // keepRunning false and does nothing.
            if (!keepRunning) {
                return;
            }

            try {
                // A failed open closes that BTSocket, and a closed one cannot be reopened, so each
                // attempt uses its own object.
                socketType.open();
                btSocket = socketType;
                return;
            } catch (SensorConnectingException e) {
                exception = e;
            }

            // The pause also follows the last failed attempt, before its exception is thrown.
            try {
                // Wait before trying the next socket type.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                break;
            }
        }

        // This point is reached only after at least one failed attempt, so exception is never null
        // here.
        throw exception;
    }

    /**
     * Each pass either enters a new state or executes the current one, so keepRunning is checked
     * between every step.
     */
    private void runStateMachine()
            throws SensorProtocolViolationException, SensorTimeoutException, IOException {
        SensorSessionState sensorSessionState = new SensorSessionState.StateInitial();
        SensorSessionState prevSensorSessionState = null;

        while (keepRunning) {
            // Compares references: returning this keeps the state, while returning a new object
            // triggers its enterState on the next pass.
            if (prevSensorSessionState != sensorSessionState) {
                sensorSessionState.enterState(this);
                prevSensorSessionState = sensorSessionState;
            } else {
                sensorSessionState = sensorSessionState.executeState(this);

                if (sensorSessionState == null) {
                    throw new IllegalStateException("The next state was null");
                }
            }
        }

        // Execute the final action of the last entered state exactly once (if ever entered).
        if (prevSensorSessionState != null) {
            // If a new state was returned but stop came before it was entered, the previous,
            // entered state gets the final action.
            prevSensorSessionState.executeFinalAction(this);
        }
    }

    private void closeBluetoothSocket() {
        // Null when no socket type connected.
        if (btSocket != null) {
            btSocket.close();
        }
    }
}
