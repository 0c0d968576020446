/*
 * Exercises app-wide services under Robolectric, using the real Application: UserProfile
 * persistence across a re-init, foreground and background detection driven by activity pause and
 * resume with a 500 ms delay, LogHelper's bounded recent-log buffer, AnalyticsTracker's
 * collect-then-send cycle, FontLoader caching and the feedback e-mail intent. Several tests read
 * the newest log line through latestLog, so they depend on each event being at the head of
 * getRecentLogs. Each service is reached through getInstance. The profile test relies on
 * UserProfile.init producing a new instance rebuilt from what was saved.
 */
package au.com.torrozo.sleepsense.foreground;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import au.com.torrozo.sleepsense.activities.SplashActivity;
import au.com.torrozo.sleepsense.device.DeviceType;
import au.com.torrozo.sleepsense.logging.LogHelper;

/** The profile, foreground detection, recent log, analytics, fonts and feedback e-mail as the app sets them up. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    /**
     * Application context created by Robolectric for the test; UserProfile.init reloads the
     * profile from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Newest log line, or an empty string when nothing was logged, so the endsWith checks fail
     * instead of throwing; getRecentLogs lists newest first, as recentLogsKeepTheNewest128First
     * shows.
     */
    private static String latestLog() {
        List<String> logs = LogHelper.getRecentLogs();
        return logs.isEmpty() ? "" : logs.get(0);
    }

    @Test
    public void profileKeepsSettingsAndDevicesAcrossRestarts() {
        // A fresh profile needs onboarding, targets 8 hours and has no height; the setters below
        // then give every stored field a value.
        UserProfile profile = UserProfile.getInstance();
        assertTrue(profile.isOnboardingRequired());
        assertEquals(8f, profile.getSleepTarget(), 0f);
        assertNull(profile.getHeightInCm());
        profile.setSleepTarget(7.5f);
        profile.setHeightInCm(182);
        profile.setWeightInKg(80);
        profile.setNumberOfPeopleInBed(2);
        profile.setGender("female");
        profile.setAge("35-44");
        profile.setPumpSide("left");
        profile.setPumpAddress("AA:00:00:00:00:01");
        profile.setBaseAddress("AA:00:00:00:00:02");
        profile.setBaseName("SleepSense Base 1");
        // Records the pump as seen at this epoch-millisecond time; it comes back from getLastSeen
        // as the matching Date.
        profile.addDeviceUsage(DeviceType.PUMP, 1_700_000_000_000L);
        profile.setHasSleepData(true);

        // Re-initialising from the application builds a new instance from the saved values, which
        // is how an app restart is exercised here.
        UserProfile.init(app);
        UserProfile restarted = UserProfile.getInstance();
        assertNotSame(profile, restarted);
        // With the settings above saved, the reloaded profile no longer asks for onboarding and
        // reports setup as complete.
        assertFalse(restarted.isOnboardingRequired());
        assertTrue(restarted.isSetupComplete());
        assertEquals(7.5f, restarted.getSleepTarget(), 0f);
        assertEquals(asList(182, 80, 2), asList(restarted.getHeightInCm(), restarted.getWeightInKg(), restarted.getNumberOfPeopleInBed()));
        assertEquals(asList("female", "35-44", "left", "SleepSense Base 1"),
                asList(restarted.getGender(), restarted.getAge(), restarted.getPumpSide(), restarted.getBaseName()));
        assertEquals("AA:00:00:00:00:01", restarted.getPumpAddress());
        assertEquals(new Date(1_700_000_000_000L), restarted.getLastSeen(DeviceType.PUMP));
        // Only devices given a usage time have a last-seen date: the base has an address but no
        // usage, and the tracker was never set.
        assertNull(restarted.getLastSeen(DeviceType.BASE));
        assertFalse(restarted.hasDevice(DeviceType.TRACKER));

        // Passing null clears an optional number, so getWeightInKg returns null again.
        restarted.setWeightInKg(null);
        // clearDevice drops both the pump's address and its last-seen date, while the base is left
        // as it was.
        restarted.clearDevice(DeviceType.PUMP, -1);
        assertNull(restarted.getWeightInKg());
        assertFalse(restarted.hasDevice(DeviceType.PUMP));
        assertNull(restarted.getLastSeen(DeviceType.PUMP));
        assertTrue(restarted.hasDevice(DeviceType.BASE));
    }

    @Test
    public void appLogsBackgroundHalfASecondAfterTheLastScreenPausesAndForegroundOnResume() {
        // setup() takes the activity through create, start and resume, so the app begins in the
        // foreground.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause();
        // Only 400 ms pass before resume, under the 500 ms delay, so the background line must
        // never be logged even after a further second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        splash.resume();                                        // back within 500 ms: still foreground
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(latestLog().endsWith("App in background"));

        splash.pause();
        // After 499 ms nothing is logged yet; one more millisecond reaches 500 ms and the
        // background line appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertFalse(latestLog().endsWith("App in background"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(latestLog().endsWith("App in background"));
        // Resuming logs the foreground line at once, without idling the looper.
        splash.resume();
        assertTrue(latestLog().endsWith("App in foreground"));
    }

    @Test
    public void recentLogsKeepTheNewest128First() {
        for (int i = 1; i <= 130; i++) LogHelper.logVerbose("line %d", i);
        List<String> logs = LogHelper.getRecentLogs();
        assertEquals(128, logs.size());
        assertTrue(logs.get(0).endsWith("line 130"));
        assertTrue(logs.get(127).endsWith("line 3"));
    }

    @Test
    public void analyticsSendLogsTheCollectedFieldsThenClearsThem() {
        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        analytics.setHeight("182");
        analytics.setPumpSide("left");
        analytics.setPumpConnected(true);
        // The fields are logged sorted by key (height, pump_connected, pump_side), not in the
        // order they were set; the second send logs an empty map, showing the first send cleared
        // them.
        analytics.send();
        assertTrue(latestLog().endsWith("Analytics event: onboarding {height=182, pump_connected=true, pump_side=left}"));
        analytics.send();
        assertTrue(latestLog().endsWith("Analytics event: onboarding {}"));
    }

    @Test
    public void fontsComeFromAssetsOnceEach() {
        // Fonts are looked up by asset name; a second request returns the same object, so each is
        // read once and cached, and an unknown name gives null.
        Typeface bold = FontLoader.getInstance().getTypeface("AvertaBold");
        assertNotNull(bold);
        assertSame(bold, FontLoader.getInstance().getTypeface("AvertaBold"));
        assertNotNull(FontLoader.getInstance().getTypeface("AvertaRegular"));
        assertNull(FontLoader.getInstance().getTypeface("NoSuchFont"));
    }

    @Test
    public void feedbackEmailGoesToSupport() {
        // A one-element array lets the lambda hand the prepared intent back to the test for
        // inspection.
        Intent[] sent = new Intent[1];
        FeedbackMailer.prepareFeedbackIntent(app, intent -> sent[0] = intent);
        // Expected intent: ACTION_SEND with the message/rfc822 type, one support recipient in
        // EXTRA_EMAIL, and a fixed subject.
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals("message/rfc822", sent[0].getType());
        assertArrayEquals(new String[]{"support@sleepsense.example"}, sent[0].getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("SleepSense feedback", sent[0].getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
