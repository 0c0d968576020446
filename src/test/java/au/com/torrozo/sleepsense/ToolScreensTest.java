/*
 * Exercises the secondary screens under Robolectric: live feedback tracing the tracker, the pump,
 * base and socket consoles, the debug screen, and the setup-completed, contact and profile
 * screens. Devices come from StandIn and are paired by writing their address to the shared
 * UserProfile before the screen that uses them is opened. open stores the built activity in
 * screen, and view, text, click and rows all read from whatever screen holds, which is the latest
 * activity opened or assigned. click idles the main looper after each press, and device work that
 * finishes later is awaited with runUntil.
 */
package au.com.torrozo.sleepsense;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static au.com.torrozo.sleepsense.MainLooper.runUntil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import au.com.torrozo.sleepsense.activities.ContactUsActivity;
import au.com.torrozo.sleepsense.activities.DebugActivity;
import au.com.torrozo.sleepsense.activities.HelpActivity;
import au.com.torrozo.sleepsense.activities.HomeActivity;
import au.com.torrozo.sleepsense.activities.LiveFeedbackActivity;
import au.com.torrozo.sleepsense.activities.ProfileActivity;
import au.com.torrozo.sleepsense.activities.SetupCompletedActivity;
import au.com.torrozo.sleepsense.activities.TestActivity;
import au.com.torrozo.sleepsense.device.control.Command;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.logging.LogHelper;
import au.com.torrozo.sleepsense.widgets.LiveFeedbackGraph;
import standin.StandIn;

/** Live feedback, the test consoles, the debug screen and the stand-alone activities. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    private final StandIn standIn = StandIn.get();
    private final UserProfile profile = UserProfile.getInstance();
    /**
     * The activity the view helpers read from. It is set by open and also assigned directly when
     * an activity is built from an intent.
     */
    private Activity screen;


    /**
     * Built through setup so views are laid out and listeners bound before any click.
     */
    private <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        screen = activity;
        return activity;
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();       // lets the click debouncer take the next click
    }

    /**
     * Each call removes one started intent from the application's queue, so repeated calls return
     * later launches in order.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The rows a log list shows, top first. */
    private List<String> rows(int listId) {
        // Builds and binds a new view holder for every adapter position instead of reading
        // on-screen children. Rows below the fold are therefore included, and the result does not
        // depend on layout.
        RecyclerView list = (RecyclerView) view(listId);
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(R.id.log_text_view)).getText().toString());
        }
        return rows;
    }

    /** Rebuilds the screen as after a rotation; returns how many fragments each container then holds. */
    private static List<Integer> fragmentsAfterRotation(Class<? extends AppCompatActivity> type, int... containers) {
        // recreate tears the activity down and rebuilds it from saved state. A count of 2 in a
        // container would mean a fragment was added again on top of the restored one.
        AppCompatActivity turned = Robolectric.buildActivity(type).setup().recreate().get();
        List<Integer> counts = new ArrayList<>();
        for (int id : containers) {
            int n = 0;
            // Fragments are matched by the id of the container they were added to.
            for (Fragment f : turned.getSupportFragmentManager().getFragments()) if (f.getId() == id) n++;
            counts.add(n);
        }
        return counts;
    }

    /** The values the graph's trace is drawn from. */
    @SuppressWarnings("unchecked")
    private static List<Integer> traced(LiveFeedbackGraph graph) {
        try {
            // Reads the private primaryValues list by reflection and copies it, so later drawing
            // cannot change the list a test is comparing.
            Field values = LiveFeedbackGraph.class.getDeclaredField("primaryValues");
            values.setAccessible(true);
            return new ArrayList<>((List<Integer>) values.get(graph));
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    @Test
    public void liveFeedbackTracesTheTrackerBetweenStartAndStop() throws Exception {
        open(LiveFeedbackActivity.class);
        LiveFeedbackGraph graph = (LiveFeedbackGraph) view(R.id.live_feedback_graph);
        click(R.id.live_feedback_button_start);        // no tracker paired: nothing starts
        assertTrue(view(R.id.live_feedback_button_start).isEnabled() && !view(R.id.live_feedback_button_stop).isEnabled());

        StandIn.Device tracker = standIn.device("SleepSense Tracker 1");
        tracker.activity = 0.1f;                       // signal 0.18..0.25 of full scale
        profile.setTrackerAddress(tracker.address);
        click(R.id.live_feedback_button_start);
        assertFalse(view(R.id.live_feedback_button_start).isEnabled());
        runUntil(() -> traced(graph).size() >= 10);
        // Values are centred on zero at half scale and scaled by 1024, so 0.18..0.25 of full scale
        // maps to about -327.7..-256. Every traced value must lie strictly inside that range.
        for (int value : traced(graph)) assertTrue(value > (0.18 - 0.5) * 1024 && value < (0.25 - 0.5) * 1024);

        click(R.id.live_feedback_button_stop);
        assertTrue(view(R.id.live_feedback_button_start).isEnabled() && !view(R.id.live_feedback_button_stop).isEnabled());
        // After stop, a second of looper time must not add any traced value, which shows the
        // stream has stopped.
        int shown = traced(graph).size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, traced(graph).size());

        click(R.id.live_feedback_image_view_help);
        assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After rotation, exactly one fragment sits in the test_layout_fragment container.
        assertEquals(asList(1), fragmentsAfterRotation(LiveFeedbackActivity.class, R.id.test_layout_fragment));
    }

    @Test
    public void pumpConsoleConnectsAndDrivesEachSideAndConsolesWithoutDevicesSaySo() throws Exception {
        open(TestActivity.class);                      // no pump paired
        click(R.id.pump_test_button_connect_disconnect);
        // With no device, the pump console reports it as a toast while the base console writes it
        // into its log list.
        assertEquals(screen.getString(R.string.control_no_device), ShadowToast.getTextOfLatestToast());
        click(R.id.base_test_button_connect_disconnect);
        assertEquals(asList(screen.getString(R.string.control_no_device)), rows(R.id.base_test_recycler_view_log));

        StandIn.Device pump = standIn.device("SleepSense Pump");
        profile.setPumpAddress(pump.address);
        open(TestActivity.class);
        // Inflate stays disabled until the pump has connected.
        assertFalse(view(R.id.pump_test_button_inflate).isEnabled());
        click(R.id.pump_test_button_connect_disconnect);
        runUntil(() -> view(R.id.pump_test_button_inflate).isEnabled());
        assertEquals(screen.getString(R.string.test_disconnect), text(R.id.pump_test_button_connect_disconnect));

        click(R.id.pump_test_button_toggle_right);
        // The side toggles are exclusive: selecting right leaves left unselected.
        assertTrue(view(R.id.pump_test_button_toggle_right).isSelected() && !view(R.id.pump_test_button_toggle_left).isSelected());
        click(R.id.pump_test_button_inflate);
        // pumpState is indexed by side, as these waits show: index 1 follows the right toggle and
        // index 0 the left.
        runUntil(() -> pump.pumpState[1] == StandIn.PumpState.INFLATING);
        click(R.id.pump_test_button_toggle_left);
        click(R.id.pump_test_button_deflate);
        runUntil(() -> pump.pumpState[0] == StandIn.PumpState.DEFLATING);
        click(R.id.pump_test_button_stop);
        runUntil(() -> pump.pumpState[0] == StandIn.PumpState.STOPPED);
        // Stop is sent with left selected, so only the left side stops and the right keeps
        // inflating.
        assertEquals(StandIn.PumpState.INFLATING, pump.pumpState[1]);
        assertArrayEquals(new byte[] {0, 0, 0}, pump.received.get(pump.received.size() - 1));

        click(R.id.pump_test_button_connect_disconnect);   // disconnect, then connect again
        assertEquals(screen.getString(R.string.test_connect), text(R.id.pump_test_button_connect_disconnect));
        // Once disconnected, both inflate and stop are disabled.
        assertFalse(view(R.id.pump_test_button_inflate).isEnabled() || view(R.id.pump_test_button_stop).isEnabled());
        click(R.id.pump_test_button_connect_disconnect);
        runUntil(() -> view(R.id.pump_test_button_inflate).isEnabled());
        // connects counts link setups on the pump: one at first and one after reconnecting.
        assertEquals(2, pump.connects);
        // After rotation there is one fragment each in the pump, base and socket containers.
        assertEquals(asList(1, 1, 1), fragmentsAfterRotation(TestActivity.class,
                R.id.test_layout_fragment, R.id.test_layout_base, R.id.test_layout_socket));
    }

    /**
     * The qualifiers fix a 360 by 740 dp screen, so the layout heights checked below are the same
     * on every run.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void everyConsoleButtonShowsWholeAndEachLogHasRoom() {
        open(TestActivity.class);
        // Breadth-first walk: the list grows as children are appended, so the index loop reaches
        // every descendant of the decor view.
        List<View> views = new ArrayList<>(asList(screen.getWindow().getDecorView()));
        int buttons = 0;
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
            if (!(v instanceof Button)) continue;
            buttons++;
            // A button shorter than its minimum height is clipped; the failure message names the
            // button by its text.
            assertTrue(((Button) v).getText().toString(), v.getHeight() >= v.getMinimumHeight());
        }
        assertEquals(23, buttons);                     // pump 6, base 16, socket 1
        // Each log list must be laid out at least 100 pixels tall.
        for (int log : new int[] {R.id.base_test_recycler_view_log, R.id.socket_recycler_view_log}) assertTrue(view(log).getHeight() >= 100);
    }

    @Test
    public void baseConsoleSendsEachCommandOnlyWhileConnectedAndLogsNewestFirst() throws Exception {
        StandIn.Device base = standIn.device("SleepSense Base 1");
        profile.setBaseAddress(base.address);
        open(TestActivity.class);
        click(R.id.base_test_button_head_up);          // not connected yet: logged, not sent
        assertEquals(asList("Not connected: HEAD_POSITION_UP not sent"), rows(R.id.base_test_recycler_view_log));

        click(R.id.base_test_button_connect_disconnect);
        // Connecting adds a "Connect: done" row above the earlier not-connected row, giving two
        // rows.
        runUntil(() -> rows(R.id.base_test_recycler_view_log).size() == 2);
        assertEquals("Connect: done", rows(R.id.base_test_recycler_view_log).get(0));
        // buttons and sent are parallel arrays: the button at index i must send the command at
        // index i.
        int[] buttons = {R.id.base_test_button_head_up, R.id.base_test_button_head_down, R.id.base_test_button_foot_up,
                R.id.base_test_button_foot_down, R.id.base_test_button_head_increase, R.id.base_test_button_head_decrease,
                R.id.base_test_button_foot_increase, R.id.base_test_button_foot_decrease, R.id.base_test_button_motor_stop,
                R.id.base_test_button_preset_flat, R.id.base_test_button_preset_lounge, R.id.base_test_button_preset_tv,
                R.id.base_test_button_preset_zero_g, R.id.base_test_button_whole_body, R.id.base_test_button_timer};
        Command[] sent = {Command.HEAD_POSITION_UP, Command.HEAD_POSITION_DOWN, Command.FOOT_POSITION_UP,
                Command.FOOT_POSITION_DOWN, Command.HEAD_MASSAGE_INCREASE, Command.HEAD_MASSAGE_DECREASE,
                Command.FOOT_MASSAGE_INCREASE, Command.FOOT_MASSAGE_DECREASE, Command.MOTOR_STOP, Command.PRESET_FLAT,
                Command.PRESET_LOUNGE, Command.PRESET_TV, Command.PRESET_ZEROG, Command.MASSAGE_ALL_INTENSITY_STEP,
                Command.MASSAGE_TIMER};
        for (int i = 0; i < buttons.length; i++) {
            // Two rows exist before the loop and each click adds one, so after click i there are i
            // + 3 rows; the first click makes 3.
            int logged = i + 3;
            click(buttons[i]);
            runUntil(() -> rows(R.id.base_test_recycler_view_log).size() == logged);
            assertEquals(sent[i].name() + ": done", rows(R.id.base_test_recycler_view_log).get(0));
            // The base's last received command is compared as an int with the command's value.
            assertEquals(sent[i].getValue(), (int) base.lastCommand());
        }
        // Exactly one command per button reached the base; the not-connected click at the start
        // sent nothing.
        assertEquals(15, base.commands.size());

        click(R.id.base_test_button_connect_disconnect);
        assertEquals(screen.getString(R.string.test_connect), text(R.id.base_test_button_connect_disconnect));
        click(R.id.base_test_button_preset_flat);
        // Newest first: the refused PRESET_FLAT row sits above the Disconnected row.
        assertEquals(asList("Not connected: PRESET_FLAT not sent", "Disconnected"), rows(R.id.base_test_recycler_view_log).subList(0, 2));
        // Still 15, so nothing was sent after disconnecting.
        assertEquals(15, base.commands.size());
    }

    @Test
    public void socketConsoleRunsASensorSessionToThePairedTracker() throws Exception {
        open(TestActivity.class);
        click(R.id.socket_button_connect_disconnect);  // no tracker paired
        // The log row appears asynchronously, so the test waits for the first one.
        runUntil(() -> !rows(R.id.socket_recycler_view_log).isEmpty());
        assertEquals(asList(screen.getString(R.string.control_no_device)), rows(R.id.socket_recycler_view_log));

        StandIn.Device tracker = standIn.device("SleepSense Tracker 1");
        profile.setTrackerAddress(tracker.address);
        click(R.id.socket_button_connect_disconnect);
        // The button flips to disconnect as soon as it is clicked, before the session opens.
        assertEquals(screen.getString(R.string.test_disconnect), text(R.id.socket_button_connect_disconnect));
        runUntil(() -> rows(R.id.socket_recycler_view_log).get(0).contains("samples on"));
        List<String> log = rows(R.id.socket_recycler_view_log);   // newest first
        // The oldest two rows sit at the end of the list: the first attempt's no-device message,
        // then the connecting line.
        assertEquals(asList("Connecting to " + tracker.address + "…", screen.getString(R.string.control_no_device)),
                log.subList(log.size() - 2, log.size()));
        // Above those come the session-open row naming the force track, then the first batch of
        // five samples starting at sample 0.
        assertTrue(log.get(log.size() - 3).startsWith("Session opened: ") && log.get(log.size() - 3).contains("tracks=force"));
        assertTrue(log.get(log.size() - 4).startsWith("5 samples on force from sample 0"));

        click(R.id.socket_button_connect_disconnect);
        runUntil(() -> text(R.id.socket_button_connect_disconnect).equals(screen.getString(R.string.test_connect)));
        // The finish row is the newest one, and its text ends with a space as logged.
        assertEquals("Session finished ", rows(R.id.socket_recycler_view_log).get(0));
    }

    @Test
    public void debugRowOfSettingsOpensDebugWhichShowsTheLogAndReanalysesTheRecordedNight() throws Exception {
        open(HomeActivity.class);
        ViewPager pager = (ViewPager) view(R.id.dashboard_view_pager);
        // Moves the dashboard pager to its last page, which holds the list with the debug row.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView more = (RecyclerView) view(R.id.recyclerView);
        more.scrollToPosition(more.getAdapter().getItemCount() - 1);     // the row is below the fold
        // 100 ms of looper time lets the scroll lay out the rows near the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only laid-out children are searched, which is why the scroll comes first. The row whose
        // text equals the debug action string is the one clicked.
        for (int i = 0; i < more.getChildCount(); i++) {
            TextView row = more.getChildAt(i).findViewById(R.id.textView);
            if (row.getText().toString().equals(screen.getString(R.string.settings_debug_action))) more.getChildAt(i).performClick();
        }
        Intent debug = nextStarted();
        assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());

        // Logged before the debug screen opens; the screen must then list it as a row ending in ":
        // Opening debug".
        LogHelper.logInfo("Opening %s", "debug");
        screen = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
        assertTrue(rows(R.id.debug_recycler_view_log).stream().anyMatch(row -> row.endsWith(": Opening debug")));

        SleepRepository repository = SleepRepository.getInstance();
        int today = SleepRepository.dateKey(Calendar.getInstance());
        // The session starts one minute after the start of today's date key.
        long start = SleepRepository.calendarFromKey(today).getTimeInMillis() + 60_000;
        try (FileOutputStream samples = new FileOutputStream(repository.sessionFile(start, "force", "uint16"))) {
            for (int i = 0; i < 6 * 3600; i++) {           // six hours, one sample a second
                // 12000 plus a ripple of 0..1800 in steps of 300 from i % 7, plus 20000 in one
                // 30-minute block out of every three. i / 1800 % 3 is 0 for seconds 0..1799,
                // 5400..7199 and so on, so values stay between 12000 and 33800.
                int sample = 12000 + (i % 7) * 300 + (i / 1800 % 3 == 0 ? 20000 : 0);
                // Written little-endian: write keeps only the low 8 bits of its argument, so this
                // call stores the low byte and the shifted call the high byte.
                samples.write(sample);
                samples.write(sample >> 8);
            }
        }
        // metadata.dat holds the start and end times as two longs, with the end six hours after
        // the start.
        try (ObjectOutputStream metadata = new ObjectOutputStream(new FileOutputStream(new File(repository.sessionFolder(start), "metadata.dat")))) {
            metadata.writeLong(start);
            metadata.writeLong(start + 6 * 3600_000L);
        }
        // Today has no score before the rerun.
        assertNull(repository.loadSleepScores(today, today)[0]);
        click(R.id.debug_button_re_run_batch_analysis);
        runUntil(profile::isSetupComplete);             // set once the analysis has saved its record
        assertTrue(repository.loadSleepScores(today, today)[0] > 0);
        // The analysed session folder is moved out of sessionsDir, leaving it empty.
        assertEquals(0, repository.sessionsDir().listFiles().length);   // archived
    }

    @Test
    public void debugGeneratesNinetyDaysAndMailsTheirScores() throws Exception {
        open(DebugActivity.class);
        click(R.id.debug_button_generate_fake_data);
        // Waits until setup is marked complete before reading the generated scores.
        runUntil(profile::isSetupComplete);
        Calendar day = Calendar.getInstance();
        int today = SleepRepository.dateKey(day);
        // Going back 89 days makes the range up to and including today span 90 dates.
        day.add(Calendar.DAY_OF_YEAR, -89);
        Float[] scores = SleepRepository.getInstance().loadSleepScores(SleepRepository.dateKey(day), today);
        List<String> expected = new ArrayList<>();
        List<Integer> dates = SleepRepository.datesBetween(SleepRepository.dateKey(day), today);
        // Each expected mail line is a date and its rounded score, in date order; days without a
        // score are skipped.
        for (int i = 0; i < scores.length; i++) if (scores[i] != null) expected.add(dates.get(i) + " " + Math.round(scores[i]));
        // More than half of the 90 days must have a score, and today must be one of them.
        assertTrue(expected.size() > 45 && scores[scores.length - 1] != null);

        click(R.id.debug_button_email_sleep_data);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {screen.getString(R.string.feedback_email_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body is the expected lines joined by newlines, with a trailing newline after the
        // last.
        assertEquals(String.join("\n", expected) + "\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setupCompletedAndContactUsActOnTheirButtons() {
        open(SetupCompletedActivity.class);
        click(R.id.button_setup_completed_continue);
        assertEquals("Set up is completed. Congratulations!", ShadowToast.getTextOfLatestToast());

        open(ContactUsActivity.class);
        click(R.id.contact_us_button_email_us);
        // Each button starts one intent, read in click order through nextStarted.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.feedback_email_subject),
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_SUBJECT));
        click(R.id.contact_us_button_call_us);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:" + screen.getString(R.string.contact_us_number)), call.getData());
        click(R.id.contact_us_image_view_facebook);
        Intent facebook = nextStarted();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(Uri.parse(screen.getString(R.string.facebook_url)), facebook.getData());
    }

    @Test
    public void profileSavesGenderAgeAndEmailButRefusesAnInvalidEmail() {
        open(ProfileActivity.class);
        // Unspecified gender is selected when the profile has none.
        assertTrue(view(R.id.profile_button_unspecified).isSelected());
        click(R.id.profile_button_female);
        ((EditText) view(R.id.profile_edit_text_age)).setText(" 34 ");
        ((EditText) view(R.id.profile_edit_text_email_address)).setText("sam@example");
        // This address is refused with a toast. The screen stays open, and nothing is saved, not
        // even the gender and age chosen above.
        click(R.id.profile_button_save_profile);
        assertEquals(screen.getString(R.string.profile_invalid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(profile.getGender());
        assertNull(profile.getAge());

        ((EditText) view(R.id.profile_edit_text_email_address)).setText("sam@example.com");
        click(R.id.profile_button_save_profile);
        assertTrue(screen.isFinishing());
        // The age typed as " 34 " is stored trimmed as "34".
        assertEquals(asList("female", "34", "sam@example.com"), asList(profile.getGender(), profile.getAge(), profile.getEmail()));

        open(ProfileActivity.class);                   // shown again from the profile
        assertTrue(view(R.id.profile_button_female).isSelected() && !view(R.id.profile_button_unspecified).isSelected());
        assertEquals("34", text(R.id.profile_edit_text_age));
        click(R.id.profile_button_unspecified);
        ((EditText) view(R.id.profile_edit_text_email_address)).setText("");
        click(R.id.profile_button_save_profile);
        // Choosing unspecified sets gender back to null and an empty email sets email to null,
        // while age is kept.
        assertEquals(asList(null, "34", null), asList(profile.getGender(), profile.getAge(), profile.getEmail()));
    }
}
