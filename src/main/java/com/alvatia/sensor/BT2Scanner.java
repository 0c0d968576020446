/*
 * Runs classic Bluetooth discovery for a SensorScanner, restarting it on each discovery-stopped
 * event until the remaining attempts run out. It then reports the finished scan to SensorManager.
 * isScanStarted makes stopped events from discovery not started here get ignored. A failed
 * startDiscovery reports a ScanErrorDetails and ends the scan.
 */
package com.alvatia.sensor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

class BT2Scanner extends SensorScanner {

	boolean isScanStarted = false;
	
	public BT2Scanner(Context context, BluetoothAdapter adapter, SensorManager sensorManager) {
		super(context, adapter, sensorManager);
	}
	
	@Override
	protected void onStartScan() {
		clearAvailableSensors();
		// Any discovery already running is cancelled so the start below begins a fresh run.
		adapter.cancelDiscovery();
		boolean discoveryStarted = adapter.startDiscovery();
		if( !discoveryStarted ) {
			sensorManager.notifyScanError(new ScanErrorDetails(ScanErrorDetails.SCAN_TYPE_DISCOVERY, NUMBER_OF_SCAN_ATTEMPTS));
			onScanFinished();
		} else {
			isScanStarted = true;
			remainingScanAttempts = NUMBER_OF_SCAN_ATTEMPTS;
		}
	}
	
	@Override
	public void forceStopScan() {
		adapter.cancelDiscovery();
	}
	
	@Override
	protected void onStopScan() {
		adapter.cancelDiscovery();
		// With no attempts left, the next stopped event finishes the scan instead of restarting
		// it.
		remainingScanAttempts = 0;
	}
	
	@Override
	protected void onBT2DiscoveryStopped() {
		
		if(isScanStarted) {
			// Restart discovery while scan attempts remain
			if( remainingScanAttempts > 0){
				boolean discoveryStarted = adapter.startDiscovery();
				if( !discoveryStarted) {
					sensorManager.notifyScanError(new ScanErrorDetails(ScanErrorDetails.SCAN_TYPE_DISCOVERY, remainingScanAttempts));
					onScanFinished();
				} else {
					// With NUMBER_OF_SCAN_ATTEMPTS set to 3, discovery runs once at start and then
					// restarts 3 times, so 4 runs in all.
					remainingScanAttempts--;
				} 
			} else {
				onScanFinished();
			}
		}

	}
	
	private void onScanFinished() {
		remainingScanAttempts = 0;
		isScanStarted = false;
		sensorManager.notifyScanFinished();
	}
	
}
