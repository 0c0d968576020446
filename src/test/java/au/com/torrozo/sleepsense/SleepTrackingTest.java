/*
 * Drives the tracking screen under Robolectric against a tracker device from StandIn. It checks
 * which state layout shows, how many samples arrive, what is archived on stop and how the Home
 * dashboard changes once the night is analysed. Each test sets the tracker address on the shared
 * UserProfile, or leaves it unset, before any tracking activity is built. Asynchronous work is
 * awaited with runUntil, and the main looper is idled so that posted UI updates land before
 * anything is asserted. The state and samples helpers read only visible views, so the assertions
 * depend on the screen and not on activity internals.
 */
package au.com.torrozo.sleepsense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static au.com.torrozo.sleepsense.MainLooper.runUntil;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import au.com.torrozo.sleepsense.activities.HomeActivity;
import au.com.torrozo.sleepsense.activities.SleepTrackingActivity;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.fragments.DailyDashboardFragment;
import au.com.torrozo.sleepsense.fragments.DashboardFragment;
import au.com.torrozo.sleepsense.fragments.dashboard.DashboardEmptyFragment;
import au.com.torrozo.sleepsense.model.sleep.SleepRecord;
import au.com.torrozo.sleepsense.utils.FragmentExtensionsKt;
import standin.StandIn;

/** Recording a night from the paired tracker, its states, and the analysed night on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SleepTrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandIn standIn = StandIn.get();
    /**
     * Named device built for each test instance. Its address is what gets paired, its activity
     * field sets the signal level, and its received list holds the byte arrays the app wrote to
     * it.
     */
    private final StandIn.Device tracker = standIn.device("SleepSense Tracker 1");
    /**
     * The same singletons the app's screens obtain through getInstance, so values set or read here
     * match what the activities use.
     */
    private final SleepRepository sleeps = SleepRepository.getInstance();
    private final UserProfile profile = UserProfile.getInstance();


    /** Lets ButterKnife's click debouncing re-arm, which it does on the main looper. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Date key for the current day, under which a night recorded now is expected to be saved and
     * loaded.
     */
    private static int today() {
        return SleepRepository.dateKey(Calendar.getInstance());
    }

    /**
     * Built through setup, which runs create, start and resume, so a state layout is already
     * chosen when the test reads it. The intent is either the one Home started or a plain explicit
     * one.
     */
    private static SleepTrackingActivity track(Intent intent) {
        return Robolectric.buildActivity(SleepTrackingActivity.class, intent).setup().get();
    }

    /** Which of the tracking, connecting, error and Bluetooth-off states shows, as "T", "C", "E" or "B". */
    private static String state(SleepTrackingActivity activity) {
        // Collects one letter per visible layout. Two states showing at once would give something
        // like "TC", which fails an assert for "T". An empty string means no state is visible.
        String shown = "";
        int[] ids = {R.id.sleep_tracking_layout_tracking, R.id.sleep_tracking_layout_connecting,
                R.id.sleep_tracking_layout_error, R.id.sleep_tracking_layout_bluetooth_off};
        for (int i = 0; i < ids.length; i++) if (activity.findViewById(ids[i]).getVisibility() == View.VISIBLE) shown += "TCEB".charAt(i);
        return shown;
    }

    private static int samples(SleepTrackingActivity activity) {
        String count = ((TextView) activity.findViewById(R.id.sleep_tracking_text_view_sample_count)).getText().toString();
        // Reads the text's leading number, so a text such as "52 ..." gives 52. An empty text,
        // before any sample has arrived, counts as zero.
        return count.isEmpty() ? 0 : Integer.parseInt(count.split(" ")[0]);
    }

    @Test
    public void trackingRecordsTheTrackerAndStopPutsTheNightOnTheDashboard() throws Exception {
        profile.setTrackerAddress(tracker.address);
        profile.setHasSleepData(true);
        // One night dated 100 days back means the app has sleep data overall but none in the 90
        // days the dashboard looks at. The no-sleeps reveal therefore stays visible until
        // tonight's night is analysed.
        Calendar longAgo = Calendar.getInstance();
        longAgo.add(Calendar.DAY_OF_YEAR, -100);
        // Seeded Random makes the sample night the same on every run.
        sleeps.saveSleepRecord(SleepRecord.createSample(SleepRepository.dateKey(longAgo), new java.util.Random(2)));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View noSleeps = home.findViewById(R.id.dashboard_layout_circular_reveal);
        assertTrue(noSleeps.isShown());                                          // no night in 90 days
        home.findViewById(R.id.dashboard_fab_start_sleep).performClick();

        // Home's click only queues the intent; building the activity from that intent keeps
        // whatever Home put on it.
        SleepTrackingActivity tracking = track(shadowOf(app).getNextStartedActivity());
        assertEquals("C", state(tracking));
        // Half-scale activity sets the force level that the first archived sample is checked
        // against below.
        tracker.activity = 0.5f;
        runUntil(() -> samples(tracking) >= 50);
        assertEquals("T", state(tracking));
        // Hours without a leading zero and two-digit minutes, such as 7:05 or 23:40.
        assertTrue(((TextView) tracking.findViewById(R.id.sleep_tracking_text_view_clock_time)).getText().toString().matches("\\d{1,2}:\\d\\d"));
        assertEquals(0x01, tracker.received.get(tracker.received.size() - 1)[0]);    // streaming was started
        // Taken just before stop; the archived force file is expected to hold exactly this many
        // samples.
        int count = samples(tracking);

        tracking.findViewById(R.id.sleep_tracking_button_start_stop).performClick();
        assertTrue(tracking.isFinishing());
        // After stop, backupDir holds one folder per archived session, and only this one is
        // expected.
        File[] sessions = sleeps.backupDir().listFiles();                        // archived for analysis
        assertEquals(1, sessions.length);
        assertTrue(new File(sessions[0], "metadata.dat").exists());
        byte[] force = Files.readAllBytes(new File(sessions[0], "force.uint16.bin").toPath());
        // Two bytes per sample, so for example 50 samples must give a 100-byte file.
        assertEquals(2 * count, force.length);
        // Little-endian: the low byte comes first and the high byte is shifted by 8. Masking with
        // 0xff stops bytes above 127 from sign-extending into negatives.
        int first = (force[0] & 0xff) | (force[1] & 0xff) << 8;
        assertTrue(first >= 28000 && first < 32000);                             // 8000 + 0.5 * 40000 + up to 4000

        // Walks Home's first fragment, then its first child, then the child tagged "daily". The
        // casts and indices fail loudly if the dashboard nesting changes.
        DailyDashboardFragment daily = (DailyDashboardFragment) home.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("daily");
        View todayPage = null;
        // Each page of the daily pager carries a days_before_today argument; 0 picks today's page.
        for (Fragment f : daily.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("days_before_today") == 0) todayPage = f.getView();
        }
        View recorded = todayPage.findViewById(R.id.daily_graph_layout_sleep_recorded);
        // Hidden right after stop, because the recorded layout only appears once analysis has
        // finished.
        assertFalse(recorded.isShown());
        runUntil(recorded::isShown);                                             // analysed, then shown
        assertFalse(noSleeps.isShown());
        // The page must show the saved total score rounded to the nearest integer, so 73.5 shows
        // as "74".
        SleepRecord night = sleeps.loadSleepRecord(today());
        assertEquals(Integer.toString(Math.round(night.getTotalSleepScore())),
                ((TextView) todayPage.findViewById(R.id.daily_graph_text_view_sleep_score)).getText().toString());
    }

    @Test
    public void theFirstNightTurnsHomesEmptySleepPageIntoTheDashboard() throws Exception {
        // No setHasSleepData here, so Home starts on the empty sleep page, as asserted below.
        profile.setTrackerAddress(tracker.address);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Kept across pause, stop and restart; the same child manager must hold the dashboard
        // afterwards.
        FragmentManager sleepPage = home.get().getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        assertTrue(FragmentExtensionsKt.getTopFragment(sleepPage) instanceof DashboardEmptyFragment);
        home.get().findViewById(R.id.startSleepButton).performClick();
        // Home is paused and stopped as it would be behind the tracking screen, so the switch to
        // the dashboard has to happen while Home is not resumed.
        home.pause().stop();

        SleepTrackingActivity tracking = track(shadowOf(app).getNextStartedActivity());
        runUntil(() -> samples(tracking) >= 10);
        tracking.findViewById(R.id.sleep_tracking_button_start_stop).performClick();
        runUntil(profile::isSetupComplete);                                      // analysed while Home is stopped
        shadowOf(Looper.getMainLooper()).idle();
        // Brings Home back to the front; the idle after it lets Home's posted work run before the
        // top fragment is checked.
        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FragmentExtensionsKt.getTopFragment(sleepPage) instanceof DashboardFragment);
        home.get().onBackPressed();                                              // the empty page is not behind it
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void stoppedWithNoSamplesDropsTheSessionAndAnalysesNothing() throws Exception {
        profile.setTrackerAddress(tracker.address);
        // Opened directly and stopped while still connecting, so no sample is recorded.
        SleepTrackingActivity tracking = track(new Intent(app, SleepTrackingActivity.class));
        assertEquals("C", state(tracking));
        tracking.findViewById(R.id.sleep_tracking_button_start_stop).performClick();
        // Two seconds of main-looper time let any delayed finish or cleanup posted after the click
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(tracking.isFinishing());
        // sessionsDir exists but is empty. A null from backupDir().list() means the backup
        // directory was never created, so nothing was archived.
        assertArrayEquals(new String[0], sleeps.sessionsDir().list());
        assertNull(sleeps.backupDir().list());
        // No analysis ran: setup is not marked complete and today has no record.
        assertFalse(profile.isSetupComplete());
        assertNull(sleeps.loadSleepRecord(today()));
    }

    @Test
    public void noTrackerOrALostLinkShowTheErrorAndTryAgainTracksOnceTheTrackerAnswers() throws Exception {
        // No tracker address is set yet, so the error state shows at once.
        SleepTrackingActivity unpaired = track(new Intent(app, SleepTrackingActivity.class));
        assertEquals("E", state(unpaired));

        profile.setTrackerAddress(tracker.address);
        SleepTrackingActivity tracking = track(new Intent(app, SleepTrackingActivity.class));
        runUntil(() -> samples(tracking) > 0);
        // Every GATT client opened on the tracker's Bluetooth device is told the link dropped,
        // through the callback the app registered.
        for (BluetoothGatt gatt : shadowOf(tracker.bt).getBluetoothGatts()) {      // the tracker drops the link
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        }
        runUntil(() -> state(tracking).equals("E"));
        // The retry must add more than ten samples on top of this count, which proves the new
        // connection streams.
        int before = samples(tracking);

        tracking.findViewById(R.id.sleep_tracking_button_error).performClick();
        // Try again switches to connecting straight away, before any sample arrives.
        assertEquals("C", state(tracking));
        runUntil(() -> samples(tracking) > before + 10);
        assertEquals("T", state(tracking));
    }

    @Test
    public void bluetoothOffAsksToTurnItOnThenTracks() throws Exception {
        profile.setTrackerAddress(tracker.address);
        // The adapter is off before the activity is built, so the activity opens on the
        // Bluetooth-off state.
        standIn.setAdapterOn(false);
        SleepTrackingActivity tracking = track(new Intent(app, SleepTrackingActivity.class));
        assertEquals("B", state(tracking));

        tracking.findViewById(R.id.sleep_tracking_button_bluetooth_off).performClick();
        // The button asks the system to enable Bluetooth, and the state stays "B" until the
        // adapter really reports on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("B", state(tracking));
        standIn.setAdapterOn(true);                                              // the user agreed
        // Idling delivers the adapter change to the activity, which then moves to connecting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C", state(tracking));
        runUntil(() -> samples(tracking) > 0);
        assertEquals("T", state(tracking));
    }
}
