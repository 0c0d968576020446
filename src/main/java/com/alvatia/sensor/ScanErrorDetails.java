/*
 * Parcelable record of a failed scan start: which start call failed (discovery or LE scan) and how
 * many attempts remained. Both constructors reject any type other than the two constants, so a
 * parcel carrying another type throws IllegalArgumentException on read. writeToParcel writes the
 * type and then the count, and the parcel constructor reads them in that same order. If one side
 * changes, the other must change too.
 */
package com.alvatia.sensor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class ScanErrorDetails implements Parcelable {

	public static final String SCAN_TYPE_DISCOVERY = "startDiscovery";
	public static final String SCAN_TYPE_LESCAN = "startLeScan";
	
	public static final Parcelable.Creator<ScanErrorDetails> CREATOR = new Parcelable.Creator<ScanErrorDetails>() {
		
		@Override
        public ScanErrorDetails createFromParcel(Parcel source) {
			return new ScanErrorDetails(source);
		}

		@Override
		public ScanErrorDetails[] newArray(int size) {
			return new ScanErrorDetails[size];
		}
		
	};
	
	private final String type;
	
	private final int remainingScanAttempts;

	public ScanErrorDetails(String scanType, int remainingScanAttempts) {
		
		// A null type also fails here, because equals is called on the constants and not on the
		// argument.
		if( !ScanErrorDetails.SCAN_TYPE_DISCOVERY.equals(scanType) && !ScanErrorDetails.SCAN_TYPE_LESCAN.equals(scanType)) {
			throw new IllegalArgumentException("Scan error could be instanciated only with type BT2 or BLE. Value passed to constructor is:" +scanType);
		}
		
		this.type = scanType;
		
		this.remainingScanAttempts = remainingScanAttempts;
		
	}

	@Override
	public String toString() {
		// Locale.US keeps the number format the same whatever the device locale.
		return String.format(Locale.US, "Scan error type=%s remainingScanAttempts=%d", type, remainingScanAttempts);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeInt(remainingScanAttempts);
	}
	
	public ScanErrorDetails(Parcel parcel) {
		final String scanType = parcel.readString();
		
		if( !ScanErrorDetails.SCAN_TYPE_DISCOVERY.equals(scanType) && !ScanErrorDetails.SCAN_TYPE_LESCAN.equals(scanType)) {
			throw new IllegalArgumentException("Scan error could be instanciated only with type BT2 or BLE. Value passed to constructor is:" +scanType);
		}
		
		this.type = scanType;
		
		this.remainingScanAttempts = parcel.readInt();
	}
	
}
