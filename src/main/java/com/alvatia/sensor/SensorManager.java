package com.alvatia.sensor;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.alvatia.sensor.bt2.BT2SensorSession;
import com.alvatia.sensor.le.LESensorSession;

import java.util.Collection;
import java.util.Collections;

import lombok.SneakyThrows;

/**
 * SensorManager is a singleton object used for scanning for and creating sessions to Alvatia Smart
 * Sensors.
 * <p>
 * Initialization must be done before calling {@link SensorManager#getInstance()} e.g. in your
 * {@link android.app.Application#onCreate()} method using
 * {@link SensorManager#init(android.content.Context)}.
 * <p>
 * Scanning for available Smart Sensors can be started and cancelled using
 * {@link SensorManager#startScan()} and {@link SensorManager#stopScan()}. Scanning is stopped
 * automatically if a session is created using {@link #createSession(Sensor)}.
 * <p>
 * A scan will produce several broadcast events through the local broadcast manager received
 * using a version compatibility library. You can register for these using
 * {@link android.support.v4.content.LocalBroadcastManager#registerReceiver(android.content.BroadcastReceiver, android.content.IntentFilter)}
 * <p>
 * Use the actions {@link #ACTION_SENSOR_AVAILABLE} and {@link #ACTION_SENSOR_UNAVAILABLE} to
 * receive updates on what is available. The event will contain an extra of the type String
 * associated with the key <code>EXTRA_SENSOR</code> containing the serialized Smart Sensor.
 * <p>
 * Alternatively, one may retrieve the currently available Smart Sensors using
 * {@link #getAvailableSensors()}.
 * <p>
 * {@link #getInstance()} will generate an IllegalStateException if {@link #init(Context)} has not
 * been called before.
 */
public class SensorManager {

	/*
	 * Actions
	 */

	/**
	 * Action indicating that sensor scanning has finished.
	 */
	public static final String ACTION_SCAN_FINISHED =
		"com.alvatia.sensor.sensormanager.action.ACTION_SCAN_FINISHED";

	/**
	 * Action indicating that a sensor is available.
	 */
	public static final String ACTION_SENSOR_AVAILABLE =
		"com.alvatia.sensor.sensormanager.action.ACTION_SENSOR_AVAILABLE";

	/**
	 * Action indicating that a sensor is no longer available.
	 */
	public static final String ACTION_SENSOR_UNAVAILABLE =
		"com.alvatia.sensor.sensormanager.action.ACTION_SENSOR_UNAVAILABLE";

	/**
	 * Action indiciating that a sensor has successfully connected.
	 */
	public static final String ACTION_SENSOR_CONNECTED =
		"com.alvatia.sensor.sensormanager.action.ACTION_SENSOR_CONNECTED";

	/**
	 * Action indicating that sensor scanning has not been successful.
	 */
	public static final String ACTION_SCAN_ERROR =
		"com.alvatia.sensor.sensormanager.action.ACTION_SCAN_ERROR";		

	/*
	 * Extras
	 */

	/**
	 * Extra for sensor.
	 */
	public static final String EXTRA_SENSOR =
		"com.alvatia.sensor.sensormanager.extra.SENSOR";

	/**
	 * Extra for sensor details (a SensorDetails object).
	 */
	public static final String EXTRA_SENSOR_DETAILS =
		"com.alvatia.sensor.sensormanager.extra.SENSOR_DETAILS";

	/**
	 * Extra for scan error details.
	 */
	public static final String EXTRA_SCAN_ERROR_DETAILS =
		"com.alvatia.sensor.sensormanager.extra.EXTRA_SCAN_ERROR_DETAILS";		

	/*
	 * Hardware type identifiers
	 */

	/**
	 * Hardware type identifier for BTLE based Smart Sensors.
	 * 
	 * @see SensorSession#getSensorDetails()
	 */
	public static final String HARDWARE_TYPE_IDENTIFIER_BTLE = "BTLE";

	/**
	 * Hardware type identifier for BT2 based Smart Sensors.
	 * 
	 * @see SensorSession#getSensorDetails()
	 */
	public static final String HARDWARE_TYPE_IDENTIFIER_BT2 = "BT2";

	/**
	 * Set once by init and never reset. getInstance reads it without synchronization.
	 */
	private static SensorManager instance = null;

	/**
	 * Initializes static objects. This method must be called on application start up before request
	 * the SensorManager instance. E.g. To do this in your application you would simply call
	 * {@link SensorManager#init(Context)} in your {@link android.app.Application#onCreate()}
	 * implementation.
	 * 
	 * @see #getInstance()
	 */
	public static synchronized void init(Context context) {
		// A second init throws instead of replacing the instance. This way only one scanner, and
		// one set of its registered receivers, is ever created.
		if (instance != null) {
			throw new IllegalStateException("SensorManager already initialized");
		}
		instance = new SensorManager(context);
	}

	/**
	 * Returns the single Sensor manager object.
	 * <p>
	 * <b>Important</b>: You have to call {@link #init(Context)} before calling {@link #getInstance()}.
	 * 
	 * @return Singleton instance for the Sensor manager.
	 * 
	 * @see #init(Context)
	 */
	public static SensorManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("SensorManager has not been initialized");
		}
		return instance;
	}

	private final Context context;
	private final LocalBroadcastManager broadcastManager;
	private final BluetoothAdapter adapter;

	private final SensorScanner scanningManager;

	// Forwards connection events of the sessions as broadcasts
	private final SensorSessionDelegate sensorSessionDelegate = new SensorSessionDelegate() {

		@Override
		public void notifySensorConnected(Sensor sensor, SensorDetails details) {
			SensorManager.this.notifySensorConnected(sensor, details);
		}

	};

	// Private constructor to avoid construction from outside
	private SensorManager(Context context) {
		// The application context is kept because this singleton lives as long as the process.
		// Keeping an activity's context would hold that activity in memory.
		this.context = context.getApplicationContext();
		this.broadcastManager = LocalBroadcastManager.getInstance(this.context);
		this.adapter = createBluetoothAdapter(this.context);
		// With no Bluetooth adapter no scanner is built and scanningManager stays null. The
		// isBluetoothSupported checks below exist to keep calls away from that null scanner.
		if (adapter != null) {
			this.scanningManager = getSensorScanner();
		} else {
			this.scanningManager = null;
		}
	}

	private SensorScanner getSensorScanner() {
		// API 18 is the first level with Bluetooth LE support. Older devices get a scanner that
		// only does classic (BT2) discovery.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? new LEAndBT2Scanner(context, adapter, this) : new BT2Scanner(
			context, adapter, this));
	}

	/**
	 * Returns the permissions needed for scanning.
	 */
	public String[] getScanningPermissions() {
		// Without an adapter there is no scanner, and no permission to ask for.
		if (!isBluetoothSupported()) {
			return new String[0];
		}
		return scanningManager.getScanningPermissions();
	}

	/**
	 * Returns the set of currently available Smart Sensors.
	 * 
	 * @return Currently available Smart Sensors.
	 */
	public Collection<Sensor> getAvailableSensors() {
		// Without an adapter there is no scanner, and no sensor is available.
		if (!isBluetoothSupported()) {
			return Collections.emptyList();
		}
		return scanningManager.getAvailableSensors();
	}

	/**
	 * Starts scanning for nearby Smart Sensors.
	 * <p>
	 * Available sensors may be fetched later using {@link #getAvailableSensors()}.
	 * 
	 * @throws BluetoothNotSupportedException         Bluetooth is not supported
	 * @throws ScanningPermissionException            If permission is needed to start the scanning progress            
	 */
	public void startScan() throws BluetoothNotSupportedException, ScanningPermissionException {
		// This check is what prevents the call below from running on a null scanner when the
		// device has no adapter.
		if (!isBluetoothSupported()) {
			throw new BluetoothNotSupportedException();
		}
		scanningManager.startScan();
	}

	/**
	 * Stops scanning for Smart Sensors. If scanning is not running, does nothing.
	 */
	public void stopScan() {
		// Unlike startScan, this does not throw when Bluetooth is missing. With no scanner there
		// is nothing to stop.
		if (scanningManager != null) {
			scanningManager.stopScan();
		}
	}

	/**
	 * Creates a new Sensor Session. Scanning is stopped.
	 * <p>
	 * You have to call {@link SensorSession#open()} to actually establish the connection.
	 * 
	 * @param sensor
	 *            Target Smart Sensor.
	 * @return Sensor session.
	 */
	@SneakyThrows
	public SensorSession createSession(Sensor sensor) {
		// Checked exceptions thrown here reach the caller even though the method declares none,
		// through @SneakyThrows.
		if (!isBluetoothSupported()) {
			throw new BluetoothNotSupportedException();
		}
		// forceStopScan is called directly. stopScan only posts onStopScan to the scanner's
		// handler, so that part runs later.
		scanningManager.forceStopScan();
		scanningManager.stopScan();

		final String mac = sensor.id;
		// The sensor id is used as the MAC address. getRemoteDevice throws
		// IllegalArgumentException on a malformed address, so it is checked first. The accepted
		// form is upper case, such as "00:11:22:AA:BB:CC".
		if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
			throw new SensorException("A MAC could not be resolved based on the Sensor object: " + mac);
		}

		BluetoothDevice device = adapter.getRemoteDevice(mac);

		// The session type follows the flag set during scanning. Below API 18 that flag is always
		// false, so only BT2 sessions are created there.
		if (sensor.isLeDevice) {
			return new LESensorSession(sensor, device, adapter, context, sensorSessionDelegate);
		} else {
			return new BT2SensorSession(sensor, device, sensorSessionDelegate);
		}
	}

	/**
	 * Request whether or not the device supports Bluetooth. A positive return value does not
	 * actually mean that Bluetooth is enabled, however, just that the hardware features exist.
	 */
	public boolean isBluetoothSupported() {
		return adapter != null;
	}

	/**
	 * Returns whether the Bluetooth adapter is enabled. 
	 * Note. A positive value also implies the the device supports Bluetooth!
	 * 
	 * @return True if Bluetooth is enabled otherwise false.
	 */
	public boolean isBluetoothEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Enables the Bluetooth adapter. 
	 * 
	 * @throws BluetoothNotSupportedException The device does not support Bluetooth. 
	 * @throws PermissionException The BLUETOOTH_ADMIN permission has not been granted. 
	 * @throws SensorException The Bluetooth adapter could not be enabled.
	 */
	public void enableBluetooth() throws SensorException {
		if (!isBluetoothSupported()) {
			throw new BluetoothNotSupportedException();			
		}
		if (adapter == null) {
			throw new IllegalStateException("adapter is not set");
		}
		// Checking up front means a missing BLUETOOTH_ADMIN is reported as a PermissionException
		// rather than surfacing from enable().
		final int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_ADMIN);
		if (result != PackageManager.PERMISSION_GRANTED) {
			throw new PermissionException(android.Manifest.permission.BLUETOOTH_ADMIN);
		}
		// enable() is asynchronous. True means enabling has started, not that the adapter is
		// already on. False means the request could not be started.
		if (!adapter.enable()) {
			throw new SensorException("Could not enable Bluetooth adapter");
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static BluetoothAdapter createBluetoothAdapter(Context context) {
		// Both paths can yield null on hardware without Bluetooth, and the constructor handles
		// that case.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() : BluetoothAdapter.getDefaultAdapter());
	}

	/*
	 * Helper methods.
	 */

	void notifyScanFinished() {
		// The scan-finished broadcast carries no extras.
		Intent intent = new Intent(ACTION_SCAN_FINISHED);
		broadcastManager.sendBroadcast(intent);
	}

	// Invoked by SensorScanner
	void notifySensorAvailable(Sensor sensor) {
		Intent intent = new Intent();
		intent.setAction(ACTION_SENSOR_AVAILABLE);
		// The sensor is sent as its serialized string, not as the object, so receivers must
		// rebuild it from the string.
		intent.putExtra(EXTRA_SENSOR, sensor.toSerializedString());
		broadcastManager.sendBroadcast(intent);
	}

	// Invoked by SensorScanner
	void notifySensorUnavailable(Sensor sensor) {
		Intent intent = new Intent();
		intent.setAction(ACTION_SENSOR_UNAVAILABLE);
		intent.putExtra(EXTRA_SENSOR, sensor.toSerializedString());
		broadcastManager.sendBroadcast(intent);
	}

	void notifySensorConnected(Sensor sensor, SensorDetails details) {
		Intent intent = new Intent();
		intent.setAction(ACTION_SENSOR_CONNECTED);
		intent.putExtra(EXTRA_SENSOR, sensor.toSerializedString());
		// Intent.putExtra accepts this object only because SensorDetails is Parcelable or
		// Serializable.
		intent.putExtra(EXTRA_SENSOR_DETAILS, details);
		broadcastManager.sendBroadcast(intent);
	}

	void notifyScanError(ScanErrorDetails details) {
		Intent intent = new Intent();
		intent.setAction(ACTION_SCAN_ERROR);
		// As with SensorDetails, ScanErrorDetails must be Parcelable or Serializable to go into
		// the Intent.
		intent.putExtra(EXTRA_SCAN_ERROR_DETAILS, details);
		broadcastManager.sendBroadcast(intent);

	}

	/**
	 * One type implements both session delegate interfaces, so the same instance can be handed to
	 * LE and BT2 sessions.
	 */
	private interface SensorSessionDelegate extends BT2SensorSession.Delegate, LESensorSession.Delegate {
	}

}
