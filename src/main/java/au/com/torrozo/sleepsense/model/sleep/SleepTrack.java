/*
 * A named track as stored: its data type label and raw bytes, kept by reference. SleepRecord
 * decodes the hypnogram and segments tracks from those bytes.
 */
package au.com.torrozo.sleepsense.model.sleep;

public class SleepTrack {
    private final String name;
    private final String dataType;
    private final byte[] data;

    public SleepTrack(String name, String dataType, byte[] data) {
        this.name = name;
        this.dataType = dataType;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getDataType() {
        return dataType;
    }

    public byte[] getData() {
        return data;
    }
}
