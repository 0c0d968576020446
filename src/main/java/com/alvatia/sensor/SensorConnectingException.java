/*
 * Carries the cause of a failed sensor connection along with a message.
 */
package com.alvatia.sensor;

public class SensorConnectingException extends SensorException {

	public SensorConnectingException(String message, Throwable cause) {
		super(message, cause);
	}

}
