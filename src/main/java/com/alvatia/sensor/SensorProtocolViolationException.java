package com.alvatia.sensor;

/**
 * This exception is generated when the Smart Sensor does not return a legal response to a request.
 */
public class SensorProtocolViolationException extends SensorIOException {

	public SensorProtocolViolationException(String msg) {
		super(msg);
	}

	/**
	 * The raw reply is quoted after the message. For example, "Bad reply" with response "X" gives:
	 * Bad reply : "X".
	 */
	public SensorProtocolViolationException(String msg, String response) {
		super(msg + " : \"" + response + "\"");
	}
}
