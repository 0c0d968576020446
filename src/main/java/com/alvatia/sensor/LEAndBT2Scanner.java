package com.alvatia.sensor;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class LEAndBT2Scanner extends SensorScanner {

	/**
	 * In milliseconds, as handler.postDelayed expects.
	 */
	private final static long LE_SCAN_DURATION = 4000;
	
    /**
     * True while a discovery started here runs, or after onStopScan; otherwise stopped events are
     * ignored.
     */
    private boolean handleBT2Events = false;
	
	/**
	 * Kept in a field because stopLeScan must be given the same callback instance that startLeScan
	 * used.
	 */
	private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        	onBluetoothDeviceDiscovered(device);
        }
        
    };
	
	public LEAndBT2Scanner(Context context, BluetoothAdapter adapter, SensorManager sensorManager) {
		super(context, adapter, sensorManager);
	}

	@Override
	protected void onStartScan() {
		clearAvailableSensors();
		adapter.cancelDiscovery();
		// Stops any LE scan left running with this callback before a new round begins.
		adapter.stopLeScan(leScanCallback);
		// Each round is an LE scan followed by discovery; starting at 2 gives two rounds.
		remainingScanAttempts = NUMBER_OF_SCAN_ATTEMPTS;
		startLeScan();
	}
	
	@Override
	public void forceStopScan() {
		// The LE phase's pending move to discovery is dropped with the scan.
		handler.removeCallbacksAndMessages(leScanCallback);
		adapter.cancelDiscovery();
		adapter.stopLeScan(leScanCallback);
	}
	
	@Override
	protected void onStopScan() {
		// A running scan with no discovery to stop gets no stopped event, so it finishes here.
		boolean finishNow = remainingScanAttempts > 0 && !adapter.isDiscovering();
		handler.removeCallbacksAndMessages(leScanCallback);
		adapter.cancelDiscovery();
		adapter.stopLeScan(leScanCallback);
		remainingScanAttempts = 0;
		// With attempts at 0, the next stopped event decrements past zero and finishes the scan.
		handleBT2Events = true;
		if (finishNow) {
			onScanFinished();
		}
	}

	@Override
	protected void onBT2DiscoveryStopped() {
		if( handleBT2Events ) {
			remainingScanAttempts--;
			if( remainingScanAttempts > 0){
				startLeScan();
			} else {
				// No more BT2 discovery needed, we're done
				onScanFinished();
			}
		}
	}
	
	@Override
	protected String[] getScanningPermissions() {
		// Coarse location is needed for Bluetooth scan results on newer Android versions.
		return new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION };
	}
	
	private void onScanFinished() {
		remainingScanAttempts = 0;  
		handleBT2Events = false;
		sensorManager.notifyScanFinished();
	}
	
	private void startLeScan() {
		if (adapter.startLeScan(leScanCallback)) { 
			// Stopped events during the LE phase, such as from an earlier cancelDiscovery, are
			// ignored.
			handleBT2Events = false;
        	// Stop the LE scan after LE_SCAN_DURATION and start BT2 discovery. The callback is the
        	// token that stopping the scan removes it by.
        	handler.postAtTime(new Runnable() {
        		
        	    @Override
        	    public void run() {
        	    	stopLeScanAndStartBT2Discovery();
        	    }
        	}, leScanCallback, SystemClock.uptimeMillis() + LE_SCAN_DURATION);
        	
		} else {
			sensorManager.notifyScanError(new ScanErrorDetails(ScanErrorDetails.SCAN_TYPE_LESCAN, remainingScanAttempts));
			// Reuses the stop path, which finishes the scan as no discovery runs.
			onStopScan();
		}
	}
	
	private void stopLeScanAndStartBT2Discovery(){
		adapter.stopLeScan(leScanCallback);
		if(adapter.startDiscovery()) {
			handleBT2Events = true;
		} else {
			sensorManager.notifyScanError(new ScanErrorDetails(ScanErrorDetails.SCAN_TYPE_DISCOVERY, remainingScanAttempts));
			onStopScan();
		}
	}
	
}
