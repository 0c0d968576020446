/*
 * Holds one device row's state (type, latest signal reading and last-seen time) and turns it into
 * labels and resource ids for the devices list adapter. A null rssi or null lastSeen is a valid
 * state: each gives a "--" label, and they decide the searching and connected states.
 */
package au.com.torrozo.sleepsense.fragments.settings.myDevices;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.device.DeviceType;

import java.util.Date;

class DeviceItem {

    private DeviceType type;
    private Float rssi;
    private Date lastSeen;

    DeviceItem(DeviceType type, Float rssi, Date lastSeen) {
        this.type = type;
        this.rssi = rssi;
        this.lastSeen = lastSeen;
    }

    int getTypeRes() {
        return type.getNameResId();
    }

    // RSSI thresholds in dBm.
    String getSignalLabel() {
        // Each bound is strict: -38 gives "Strong", -40 or -45 gives "Medium", and -52 or lower
        // gives "Weak".
        return rssi == null ? "--" :
                rssi > -40 ? "Strong" :
                    rssi > -52 ? "Medium" : "Weak";
    }

    String getLastSeenLabel() {
        // Times use the 12-hour "hh:mma" pattern, with "Today" before it for a time on the current
        // day and the short weekday name otherwise.
        return lastSeen == null ? "--" :
                DateUtils.isToday(lastSeen.getTime()) ? "Today " + DateFormat.format("hh:mma", lastSeen).toString() : DateFormat.format("EEE hh:mma", lastSeen).toString();
    }

    String getActionLabel(Context context) {
        // A known last-seen time gives the connect-again label. Otherwise the device type's
        // display name is put into the setup format string.
        return lastSeen != null ? context.getString(R.string.device_connect_again_button) : context.getString(R.string.settings_setup_device_format, context.getString(type.getNameResId()));
    }

    int getDescriptionRes() {
        // A switch on a null type throws. The adapter calls this only for disconnected rows, so a
        // reset row never reaches it.
        switch (type) {
            case PUMP: return R.string.settings_device_mattress_connect_desc;
            case BASE: return R.string.settings_device_base_connect_desc;
            default: return R.string.settings_device_tracker_connect_desc;
        }
    }

    boolean isConnected() {
        return lastSeen != null;
    }

    // No signal reading yet, so the device is still being searched for.
    boolean isSearching() { return rssi == null; }
}
