/*
 * Turns app events into info log lines, and gathers onboarding answers in a key-sorted map until
 * send() logs them as one event. All tracking passes through trackEvent(), so that method alone
 * decides where events go. One eagerly created instance is shared. The setters only store strings;
 * nothing is logged until send(), which then empties the map for the next round.
 */
package au.com.torrozo.sleepsense.foreground;

import java.util.Map;
import java.util.TreeMap;

import au.com.torrozo.sleepsense.logging.LogHelper;
import au.com.torrozo.sleepsense.model.sleep.SleepRecord;

/**
 * Collects analytics events and the onboarding's fields, and hands them to the log.
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    /**
     * TreeMap keeps keys sorted, so send() logs them alphabetically, e.g. "onboarding
     * {base_connected=true, height=180}".
     */
    private final Map<String, String> fields = new TreeMap<>();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void trackEvent(String event) {
        LogHelper.logInfo("Analytics event: %s", event);
    }

    public void trackSleep(SleepRecord sleep) {
        // Math.round rounds half up: a score of 82.5 is logged as 83.
        trackEvent("sleep " + sleep.getSleepId() + " score " + Math.round(sleep.getTotalSleepScore()));
    }

    public void trackSleepScoreClicked(SleepRecord sleep) {
        // A null sleep logs just "sleep score clicked", with no id.
        trackEvent("sleep score clicked" + (sleep == null ? "" : " for " + sleep.getSleepId()));
    }

    public void trackSleepStarted() {
        trackEvent("sleep started");
    }

    public void setPumpConnected(boolean connected) { fields.put("pump_connected", Boolean.toString(connected)); }
    public void setBaseConnected(boolean connected) { fields.put("base_connected", Boolean.toString(connected)); }
    public void setTrackerConnected(boolean connected) { fields.put("tracker_connected", Boolean.toString(connected)); }
    public void setPumpAddress(String address) { fields.put("pump_address", address); }
    public void setBaseAddress(String address) { fields.put("base_address", address); }
    public void setTrackerAddress(String address) { fields.put("tracker_address", address); }
    public void setHeight(String height) { fields.put("height", height); }
    public void setWeight(String weight) { fields.put("weight", weight); }
    public void setPumpSide(String side) { fields.put("pump_side", side); }
    public void setSleepers(String sleepers) { fields.put("sleepers", sleepers); }

    /**
     * Hands the collected fields on and starts a new collection.
     */
    public void send() {
        trackEvent("onboarding " + fields);
        fields.clear();
    }
}
