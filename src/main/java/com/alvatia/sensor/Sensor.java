/*
 * Identifies a Bluetooth sensor by id, name and whether it is an LE device. Equality and hashing
 * use the id alone, so two sensors with the same id but different names are equal.
 * toSerializedString and fromSerializedString round-trip the three fields joined by '|'.
 */
package com.alvatia.sensor;

import java.util.regex.Pattern;

/**
 * Class for sensor objects.
 */
public final class Sensor {
	
	private static final String SERIALIZATION_FIELD_DELIMITER = "|";
	
	public final String id;
	public final String name;
	
	final boolean isLeDevice;
	
	public Sensor(String id, String name, boolean isLeDevice) {
		this.id = id;
		this.name = name;
		this.isLeDevice = isLeDevice;
	}
	
	@Override
	public String toString() {
		String desc = String.format("%s - %s", this.name, this.id);
		if(this.isLeDevice) {
			desc = desc + " (LE)";
		}
		return desc;
	}
	
	public static Sensor fromSerializedString(String s) throws SerializationException {
		if(s == null) {
			 throw new SerializationException("Null given as data");
		}
		// We need to be careful when splitting, since the | char is actually a regexp command.
		String[] parts = s.split(Pattern.quote(SERIALIZATION_FIELD_DELIMITER) );
		
		// An id or name containing '|' splits into more than three parts and is rejected, so such
		// a sensor cannot round-trip; "a|b|c|true" fails here.
		if( parts.length != 3) {
			throw new SerializationException("Given data does not represent a serialized Sensor object: \"" + s +"\"" );
		}
		String id = parts[0];
		String name = parts[1];
		// Any text other than "true" in any letter case parses as false instead of failing.
		boolean isLeDevice = Boolean.valueOf(parts[2]);
		return new Sensor(id, name, isLeDevice);
	}
	
	public String toSerializedString() {
		return this.id + SERIALIZATION_FIELD_DELIMITER + this.name + SERIALIZATION_FIELD_DELIMITER + Boolean.toString(this.isLeDevice);
	}
	
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof Sensor) {
			final Sensor s = (Sensor) o;
			return this.id.equals(s.id);
		} else {
			return false;
		}
	}
	
	public static class SerializationException extends Exception {
		SerializationException(String message) {
			super(message);
		}
	}
}
