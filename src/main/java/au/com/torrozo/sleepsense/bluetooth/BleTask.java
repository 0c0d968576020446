/*
 * Base unit of work for the GATT task queue, holding its Queued, Running or Complete state; by
 * default run does nothing and replaces matches no other task.
 */
package au.com.torrozo.sleepsense.bluetooth;

import android.bluetooth.BluetoothGatt;

public class BleTask {

    enum TaskState { Queued, Running, Complete };
    private TaskState state = TaskState.Queued;

    public TaskState getState() { return state; }
    public void setState(TaskState state) { this.state = state; }

    public boolean run(BluetoothGatt gatt) {
        return false;
    }

    public boolean replaces(BleTask andThis) {
        return false;
    }

}
