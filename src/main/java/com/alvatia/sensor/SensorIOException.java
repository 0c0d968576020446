/*
 * Sensor exception for input or output failures, taking a message with or without a cause.
 */
package com.alvatia.sensor;

public class SensorIOException extends SensorException {

	public SensorIOException(String message) {
		super(message);
	}

	public SensorIOException(String message, Throwable cause) {
		super(message, cause);
	}

}
