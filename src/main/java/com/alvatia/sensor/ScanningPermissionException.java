/*
 * Narrows PermissionException to scanning. Both prefixes end up in the message, e.g. "Lacking
 * permission: Lacking permission for scanning: X".
 */
package com.alvatia.sensor;

public class ScanningPermissionException extends PermissionException {

	public ScanningPermissionException(String permission) {
		super("Lacking permission for scanning: " + permission);
	}

}
