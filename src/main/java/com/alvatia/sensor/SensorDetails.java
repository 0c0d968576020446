/*
 * Parcelable description of a sensor: track names, sample rate and type, device version, serial
 * and hardware type. The track list is copied on the way in and on the way out, so callers cannot
 * change the stored list. writeToParcel and the Parcel constructor must use the same field order:
 * track list, rate, sample type, version, serial, hardware type. A change to one side must be made
 * on the other.
 */
package com.alvatia.sensor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SensorDetails implements Parcelable {

    /**
     * This is the magic that allows the SensorDetails to pass through
     * the Binder interface.
     */
    public static final Parcelable.Creator<SensorDetails> CREATOR = new Parcelable.Creator<SensorDetails>() {

        @Override
        public SensorDetails createFromParcel(Parcel source) {
            return new SensorDetails(source);
        }

        @Override
        public SensorDetails[] newArray(int size) {
            return new SensorDetails[size];
        }
    };


    private final List<String> trackNames;
    public final float sampleRate;
    public final String sampleType;
    public final String deviceVersion;
    public final String deviceSerial;
    public final String hardwareType;

    public SensorDetails(List<String> trackNames, float sampleRate, String sampleType,
                         String deviceVersion, String deviceSerial, String hardwareType) {
        // A null list throws NullPointerException from the ArrayList copy constructor.
        this.trackNames = new ArrayList<String>(trackNames);
        this.sampleRate = sampleRate;
        this.sampleType = sampleType;
        this.deviceVersion = deviceVersion;
        this.deviceSerial = deviceSerial;
        this.hardwareType = hardwareType;
    }

    public List<String> getTrackNames() {
        return new ArrayList<String>(trackNames);
    }

    @Override
    public String toString() {
        String tracks = "";
        for(String track : this.trackNames) {
            tracks = tracks + track +" ";
        }
        // Each track is followed by a space and the text has no closing '>', e.g. tracks a and b
        // give "tracks=a b ".
        return String.format("<SensorDetails version=%s tracks=%s", deviceVersion, tracks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.trackNames);
        dest.writeFloat(this.sampleRate);
        dest.writeString(this.sampleType);
        dest.writeString(this.deviceVersion);
        dest.writeString(this.deviceSerial);
        dest.writeString(this.hardwareType);

    }

    public SensorDetails(Parcel parcel) {
        this.trackNames = new ArrayList<String>();
        // readStringList fills an existing list, so an empty one is created first.
        parcel.readStringList(trackNames);
        this.sampleRate = parcel.readFloat();
        this.sampleType = parcel.readString();
        this.deviceVersion = parcel.readString();
        this.deviceSerial = parcel.readString();
        this.hardwareType = parcel.readString();
    }

}
