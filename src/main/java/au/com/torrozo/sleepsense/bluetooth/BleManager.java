/*
 * Tracks Bluetooth adapter state for the app through one process-wide instance and publishes
 * AdapterEvent objects on a single subject. The adapter and a state-change receiver are set up
 * lazily on first use. The receiver turns system broadcasts into AdapterOn and AdapterOff events,
 * while the enable checks may emit AdapterDisabled. observeState lets callers wait until the
 * adapter is on.
 */
package au.com.torrozo.sleepsense.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class BleManager extends BluetoothGattCallback {

    /**
     * Set only by initialize, so getInstance returns null until initialize has been called.
     */
    private static BleManager instance;

    public static void initialize(Context context) {
        instance = new BleManager(context);
    }

    public static BleManager getInstance() {
        return instance;
    }

    /**
     * A PublishSubject does not replay, so subscribers see only events emitted after they
     * subscribe.
     */
    private PublishSubject<AdapterEvent> events = PublishSubject.create();
    private Context context;
    private BluetoothAdapter adapter;
    private Map<String, Integer> rssiByAddress =Collections.synchronizedMap(
            new HashMap<String, Integer>());

    protected BleManager(Context context) {
        this.context = context;
    }

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Adverts from devices without a name are dropped here.
            if(StringUtils.isNotEmpty(device.getName())) {
                events.onNext(new AdapterEvent.ScanResult(device, scanRecord, rssi));
            }
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // State is read from the adapter itself, not from the intent extras; intermediate
                // states such as turning on emit nothing.
                if (adapter.getState() == BluetoothAdapter.STATE_ON) {
                    events.onNext(new AdapterEvent.AdapterOn());
                }
                if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
                    events.onNext(new AdapterEvent.AdapterOff());
                }
            }
        }
    };

    public boolean requireEnabled() {
        return checkEnabled(true);
    }

    /**
     * A missing adapter counts as disabled, so a device without Bluetooth reports false. With
     * withEvent set, observers also receive AdapterDisabled.
     */
    public boolean checkEnabled(boolean withEvent) {
        if (adapter == null || !adapter.isEnabled()) {
            if (withEvent) {
                events.onNext(new AdapterEvent.AdapterDisabled());
            }
            return false;
        }
        else {
            return true;
        }
    }

    public boolean isDisabled() {
        // Goes through requireEnabled, so a disabled adapter also emits AdapterDisabled as a side
        // effect.
        return !requireEnabled();
    }

    public Observable<AdapterEvent> observeState() {
        if(adapter == null) {
            ensureAdapter();
        }
        // Deferred so that the enabled check runs at each subscription, not when this method is
        // called. If the adapter is already on, the subscriber gets one AdapterOn and then
        // completion. Otherwise it waits for the next AdapterOn broadcast, takes one and
        // completes. Because the subject does not replay, checking the current state first keeps a
        // subscriber from waiting forever when the adapter is already on.
        return Observable.defer(new Callable() {
            @Override
            public Object call() {
                return resolveEvent();
            }
            public ObservableSource<? extends AdapterEvent> resolveEvent() {
                if (checkEnabled(false)) {
                    return Observable.just(new AdapterEvent.AdapterOn());
                }
                else {
                    return events.filter(new Predicate<AdapterEvent>() {
                        @Override
                        public boolean test(AdapterEvent event) {
                            return event instanceof AdapterEvent.AdapterOn;
                        }
                    }).take(1L);
                }
            }
        });
    }


    public BluetoothDevice getDevice(String address) {
        ensureAdapter();
        return adapter == null || address == null ? null : adapter.getRemoteDevice(address);
    }

    private void ensureAdapter() {
        if(adapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = bluetoothManager.getAdapter();
            // The receiver is registered on the same call that first stores the adapter, so later
            // calls, with the adapter already set, do not register it again.
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }
}
