/*
 * Signals that Bluetooth is turned off, with a fixed message.
 */
package com.alvatia.sensor;

public class BluetoothDisabledException extends SensorException {

	public BluetoothDisabledException() {
		super("Bluetooth is disabled");
	}

}
