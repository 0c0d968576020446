/*
 * Signals that the device has no Bluetooth, with a fixed message.
 */
package com.alvatia.sensor;

public class BluetoothNotSupportedException extends SensorException {

	public BluetoothNotSupportedException() {
		super("Device does not support Bluetooth");
	}

}
