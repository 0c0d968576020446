/*
 * Base for Bluetooth scanners that turns system discovery broadcasts into sensor availability
 * events for SensorManager. The constructor registers receivers for device-found, name-changed and
 * discovery started/finished broadcasts, and each event is reposted to the handler so that
 * discovery handling and the subclass hooks behind startScan and stopScan run on one thread.
 * Devices whose names start with "alvatia" become Sensor objects in a map keyed by address. Only
 * the first sighting of each address triggers notifySensorAvailable, and clearAvailableSensors
 * empties the map and reports every removed sensor as unavailable. Subclasses supply the start,
 * stop and force-stop logic and the permission list.
 */
package com.alvatia.sensor;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

abstract class SensorScanner
{
    /**
     * Consulted only when the device type is unknown: an unknown device whose address starts with
     * this prefix is classed as BT2 rather than LE.
     */
    private static final String BT2_SENSOR_MAC_RANGE = "00:07:80";
    protected static final int NUMBER_OF_SCAN_ATTEMPTS = 2;

    protected int remainingScanAttempts;

    /**
     * Keyed by address (sensor.id), so a device reported again by repeated found or name-changed
     * broadcasts adds no second entry and no second broadcast.
     */
    private final Map<String, Sensor> availableSensors = new HashMap<String, Sensor>();
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * scanner; every posted runnable runs there.
     */
    protected final Handler handler = new Handler();

    protected final Context context;
    protected final BluetoothAdapter adapter;
    protected final SensorManager sensorManager;

    private final BroadcastReceiver discoveryStartedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // This is used only for acting when scanning has started. (Not taken into use
            // currently).
        }
    };

    private final BroadcastReceiver discoveryFinishedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onBT2DiscoveryStopped();
                }
            });
        }
    };

    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            // Intents without a device extra are ignored.
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onBluetoothDeviceDiscovered(device);
                    }
                });
            }
        }
    };

    public SensorScanner(Context context, BluetoothAdapter adapter, SensorManager sensorManager)
    {
        // The check comes before receiver registration, so a rejected construction registers
        // nothing.
        if (adapter == null)
        {
            throw new IllegalArgumentException("Given BluetoothAdapter is null");
        }
        this.context = context;
        this.adapter = adapter;
        this.sensorManager = sensorManager;
        registerBroadcastReceivers(context);
    }

    public Collection<Sensor> getAvailableSensors()
    {
        // Returns a copy, so callers may iterate it while the map changes. clearAvailableSensors
        // relies on this snapshot to report sensors after clearing.
        return new ArrayList<Sensor>(this.availableSensors.values());
    }

    public final void startScan() throws ScanningPermissionException
    {
        // The check runs synchronously so ScanningPermissionException reaches the caller.
        // onStartScan is posted only after every permission passes.
        checkPermissions();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onStartScan();
            }
        });
    }

    public final void stopScan()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onStopScan();
            }
        });
    }

    protected final void clearAvailableSensors()
    {
        // The snapshot is taken before clearing so that each removed sensor can still be broadcast
        // as unavailable.
        Collection<Sensor> oldSensors = getAvailableSensors();
        this.availableSensors.clear();
        for (Sensor sensor : oldSensors)
        {
            this.sensorManager.notifySensorUnavailable(sensor);
        }
    }

    /**
     * Returns the permissions needed for scanning; none by default.
     */
    protected String[] getScanningPermissions()
    {
        return new String[0];
    }

    private void checkPermissions() throws ScanningPermissionException
    {
        // Runtime permissions exist only from API 23. Below that level, the list is not checked.
        // The first missing permission is thrown and the rest are not examined.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for (String permission : this.getScanningPermissions())
            {
                if (ContextCompat.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    throw new ScanningPermissionException(permission);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean isLeDevice(BluetoothDevice device)
    {
        boolean isLeDevice = true;

        // LE type gives true, classic or dual mode gives false, and unknown gives false only with
        // the BT2 prefix. For example, an unknown device at "00:07:80:12:34:56" is BT2, while an
        // unknown device at any other address is LE.
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN)
        {
            // Unknown -- might be BT2 or Smart Sensor. Using the MAC range to identify BT2.

            if (device.getAddress().startsWith(BT2_SENSOR_MAC_RANGE))
            {
                isLeDevice = false;
            }
        }
        else if (device.getType() != BluetoothDevice.DEVICE_TYPE_LE)
        {
            // Classic or dual mode -- treated as BT2.

            isLeDevice = false;
        }

        return isLeDevice;
    }

    private Sensor sensorForBluetoothDevice(BluetoothDevice device)
    {
        Sensor sensor = null;

        if (isValidAlvatiaDevice(device))
        {
            // BluetoothDevice.getType exists only from API 18. On older systems every sensor is
            // treated as BT2.
            boolean isLeDevice = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? isLeDevice(device) : false);
            sensor = new Sensor(device.getAddress(), device.getName(), isLeDevice);
        }

        return sensor;
    }

    private boolean isValidAlvatiaDevice(BluetoothDevice device)
    {
        boolean result = false;

        // Only devices whose name starts with "alvatia" are accepted.

        String name = device.getName();
        if (name != null)
        {
            // Locale.US keeps lower-casing independent of the device locale, so "Alvatia-01"
            // becomes "alvatia-01" and matches. A null name never matches.
            result = name.toLowerCase(Locale.US).startsWith("alvatia");
        }

        return result;
    }

    protected void onBluetoothDeviceDiscovered(BluetoothDevice device)
    {
        Sensor sensor = sensorForBluetoothDevice(device);
        if (sensor != null && !this.availableSensors.containsKey(sensor.id))
        {
            this.availableSensors.put(sensor.id, sensor);
            this.sensorManager.notifySensorAvailable(sensor);
        }
    }

    private void registerBroadcastReceivers(Context context)
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // Name changes are included so that a device first found without a name can still qualify
        // once its name arrives.
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        context.registerReceiver(this.deviceReceiver, filter);

        IntentFilter startedFilter =
                new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        context.registerReceiver(this.discoveryStartedReceiver, startedFilter);

        IntentFilter finishedFilter =
                new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(this.discoveryFinishedReceiver, finishedFilter);
    }

    /**
     * Forces the stop of scanning.
     */
    public abstract void forceStopScan();

    /**
     * Called when classic Bluetooth discovery has finished.
     */
    protected abstract void onBT2DiscoveryStopped();

    protected abstract void onStartScan();

    protected abstract void onStopScan();

}
