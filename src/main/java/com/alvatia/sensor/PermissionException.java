/*
 * Signals a missing permission by naming it after a fixed message prefix.
 */
package com.alvatia.sensor;

public class PermissionException extends SensorException {

	public PermissionException(String permission) {
		super("Lacking permission: " + permission);
	}

}
