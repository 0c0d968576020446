/*
 * A device-less row at the end of the list. Its type, rssi and lastSeen are all null. It overrides
 * only the title and button text, using the reset string that the fragment sends to
 * onResetAllSelected.
 */
package au.com.torrozo.sleepsense.fragments.settings.myDevices;

import android.content.Context;

import au.com.torrozo.sleepsense.R;

class ResetButtonItem extends DeviceItem {

    ResetButtonItem() {
        super(null, null, null);
    }

    @Override
    int getTypeRes() {
        return R.string.settings_reset_all_devices_button;
    }

    @Override
    String getActionLabel(Context context) {
        return context.getString(R.string.settings_reset_all_devices_button);
    }
}
