/*
 * Serialises GATT work: tasks wait in a list and only the head runs. drain marks a queued head
 * Running and publishes it to observers, who carry it out; when a completion call marks the head
 * Complete, drain removes it and publishes the next task. Nothing is published until start is
 * called, and reset stops the queue and clears it.
 */
package au.com.torrozo.sleepsense.bluetooth;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.UUID;

public class TaskQueue {

    private final PublishSubject<BleTask> events = PublishSubject.create();
    private final ArrayList<BleTask> queue = new ArrayList<>(2048);

    public Observable<BleTask> observe() { return events.hide(); }

    private boolean started = false;

    public void start() {
        this.started = true;
        drain();
    }

    public boolean enqueue(BleTask task) {
        synchronized(this) {
            if(task instanceof EnableIndicationTask) {
                // Indications go first, but behind a task already running.
                queue.add(!queue.isEmpty() && queue.get(0).getState() == BleTask.TaskState.Running ? 1 : 0, task);
                drain();
                return true;
            }
            for(int i = 0 ; i < queue.size(); i++) {
                if(task.replaces(queue.get(i))) {
                    // A replacing task takes the slot of the first task it replaces, keeping that
                    // place in line.
                    int at = Math.min(i, queue.size()-1);
                    queue.set(at, task);
                    drain();
                    return true;
                }
            }
            queue.add(task);
            drain();
            return true;
        }
    }

    public synchronized void complete(BleTask task) {
        task.setState(BleTask.TaskState.Complete);
        drain();
    }

    public synchronized void completeFirstIfWrite() {
        if(!queue.isEmpty() && queue.get(0) instanceof WriteCharacteristicTask) {
            // Completes the head only if it is a write, so a write callback never finishes a task
            // of another kind.
            complete(queue.get(0));
        }
    }

    public synchronized void completeFirstIfEnable() {
        if(!queue.isEmpty() && (queue.get(0) instanceof EnableNotificationTask ||
                queue.get(0) instanceof EnableIndicationTask)) {
            complete(queue.get(0));
        }
    }

    public synchronized void onReadResult(UUID uuid, byte[] value) {
        // The uuid and value are not checked; any read result completes the read task at the head.
        if(!queue.isEmpty() && queue.get(0) instanceof ReadCharacteristicTask) {
            complete(queue.get(0));
        }
    }

    private synchronized void drain() {
        if(!started) {
            return;
        }
        while(queue.size() > 0) {
            if(queue.get(0).getState() == BleTask.TaskState.Queued) {
                queue.get(0).setState(BleTask.TaskState.Running);
                BleTask task = queue.get(0);
                // Published while the lock is held, and PublishSubject delivers synchronously, so
                // observers handle the task inside this lock.
                events.onNext(task);
                return;
            }
            else if(queue.get(0).getState() == BleTask.TaskState.Running) {
                return;
            }
            else if(queue.get(0).getState() == BleTask.TaskState.Complete) {
                queue.remove(0);
            }
        }
    }

    public synchronized void reset() {
        started = false;
        // A task that was already published is no longer tracked, and start must be called again
        // before anything runs.
        queue.clear();
    }
}
