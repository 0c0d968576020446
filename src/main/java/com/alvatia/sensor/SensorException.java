/*
 * Base checked exception for sensor errors, built from a message, a cause, or both.
 */
package com.alvatia.sensor;

public class SensorException extends Exception {

	public SensorException(String message) {
		super(message);
	}

	public SensorException(String message, Throwable cause) {
		super(message, cause);
	}

	public SensorException(Throwable cause) {
		super(cause);
	}

}
