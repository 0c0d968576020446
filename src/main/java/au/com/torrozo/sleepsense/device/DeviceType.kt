/*
 * Lists the three device kinds, each with a string resource for its display name.
 */
package au.com.torrozo.sleepsense.device

import au.com.torrozo.sleepsense.R

enum class DeviceType(val nameResId: Int) {
    PUMP(R.string.pump_name),
    BASE(R.string.base_name),
    TRACKER(R.string.tracker_name)
}
