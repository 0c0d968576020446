/*
 * Wraps a private shared-preferences file that holds onboarding answers, paired device addresses
 * and when each device was last used. Device entries use one key per device type, built from a
 * prefix plus the type's string form, so each type has one address and one last-seen time. Every
 * setter writes with apply(), which updates the in-memory values at once and saves to disk in the
 * background. init() must run before getInstance(), which returns null until then.
 */
package au.com.torrozo.sleepsense.foreground;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import au.com.torrozo.sleepsense.device.DeviceType;

/**
 * The user's settings and paired devices, kept in shared preferences across restarts.
 */
public class UserProfile {

    private static UserProfile instance;

    private final SharedPreferences prefs;

    private UserProfile(Context context) {
        prefs = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new UserProfile(context.getApplicationContext());
    }

    public static UserProfile getInstance() {
        return instance;
    }

    /**
     * Onboarding ends by saving the sleep target, so it is required until one is stored.
     */
    public boolean isOnboardingRequired() {
        return !prefs.contains("sleep_target");
    }

    /**
     * Setup is complete once the first night has been recorded.
     */
    public boolean isSetupComplete() {
        return prefs.getBoolean("has_sleep_data", false);
    }

    public void setHasSleepData(boolean hasSleepData) {
        prefs.edit().putBoolean("has_sleep_data", hasSleepData).apply();
    }

    public boolean hasDevice(DeviceType type) {
        // A device counts as paired exactly when an address is stored for its type.
        return getAddress(type) != null;
    }

    /**
     * Records that the device was in use at the given time (ms since the epoch).
     */
    public void addDeviceUsage(DeviceType type, long timeMillis) {
        // Each call overwrites the previous time; only the latest is kept.
        prefs.edit().putLong("last_seen_" + type, timeMillis).apply();
    }

    /**
     * Returns null when the device was never used.
     */
    public Date getLastSeen(DeviceType type) {
        // contains() is checked first, because getLong's default of 0 would otherwise read as the
        // epoch.
        return prefs.contains("last_seen_" + type) ? new Date(prefs.getLong("last_seen_" + type, 0)) : null;
    }

    /**
     * Forgets the paired device of this type; deviceId is -1 for no device.
     */
    public void clearDevice(DeviceType type, long deviceId) {
        // Removes both the address and the last-seen time, so hasDevice() becomes false and
        // getLastSeen() returns null.
        prefs.edit().remove("address_" + type).remove("last_seen_" + type).apply();
    }

    private String getAddress(DeviceType type) {
        return prefs.getString("address_" + type, null);
    }

    private void setAddress(DeviceType type, String address) {
        // SharedPreferences treats a null string as a removal, so setting null unpairs the type
        // for hasDevice().
        prefs.edit().putString("address_" + type, address).apply();
    }

    public String getPumpAddress() { return getAddress(DeviceType.PUMP); }
    public void setPumpAddress(String address) { setAddress(DeviceType.PUMP, address); }
    public String getBaseAddress() { return getAddress(DeviceType.BASE); }
    public void setBaseAddress(String address) { setAddress(DeviceType.BASE, address); }
    public String getTrackerAddress() { return getAddress(DeviceType.TRACKER); }
    public void setTrackerAddress(String address) { setAddress(DeviceType.TRACKER, address); }

    public String getBaseName() { return prefs.getString("base_name", null); }
    public void setBaseName(String baseName) { prefs.edit().putString("base_name", baseName).apply(); }
    public String getPumpSide() { return prefs.getString("pump_side", null); }
    public void setPumpSide(String pumpSide) { prefs.edit().putString("pump_side", pumpSide).apply(); }
    public String getGender() { return prefs.getString("gender", null); }
    public void setGender(String gender) { prefs.edit().putString("gender", gender).apply(); }
    public String getEmail() { return prefs.getString("email", null); }
    public void setEmail(String email) { prefs.edit().putString("email", email).apply(); }
    public String getAge() { return prefs.getString("age", null); }
    public void setAge(String age) { prefs.edit().putString("age", age).apply(); }

    /**
     * Hours; 8 until the user sets one.
     */
    public float getSleepTarget() { return prefs.getFloat("sleep_target", 8f); }
    /**
     * Storing any value, even 8, makes isOnboardingRequired() return false from then on.
     */
    public void setSleepTarget(float hours) { prefs.edit().putFloat("sleep_target", hours).apply(); }

    public Integer getHeightInCm() { return getInteger("height_cm"); }
    public void setHeightInCm(Integer heightInCm) { setInteger("height_cm", heightInCm); }
    public Integer getWeightInKg() { return getInteger("weight_kg"); }
    public void setWeightInKg(Integer weightInKg) { setInteger("weight_kg", weightInKg); }
    public Integer getNumberOfPeopleInBed() { return getInteger("people_in_bed"); }
    public void setNumberOfPeopleInBed(Integer count) { setInteger("people_in_bed", count); }

    private Integer getInteger(String key) {
        // contains() separates a missing value, returned as null, from a stored 0.
        return prefs.contains(key) ? prefs.getInt(key, 0) : null;
    }

    private void setInteger(String key, Integer value) {
        // Null removes the key, so the getter returns null again rather than 0.
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putInt(key, value).apply();
        }
    }
}
