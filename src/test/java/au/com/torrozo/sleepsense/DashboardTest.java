/*
 * Robolectric tests that build HomeActivity and SleepScoreBreakdownActivity and drive their
 * dashboard screens by clicks, pager moves, tab changes and taps, checking what each screen shows
 * and which activity it starts. The fields share the StandIn, SleepRepository and UserProfile
 * instances across helpers. Each test seeds them through nights() or nightsSince() before home()
 * builds the activity. find() and page() locate fragments in the nested fragment tree. texts() and
 * statistics() read back what was drawn or laid out. After each click, idle() advances the main
 * looper so posted fragment transactions, loads and click debouncing complete before the next
 * step.
 */
package au.com.torrozo.sleepsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static au.com.torrozo.sleepsense.MainLooper.runUntil;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import au.com.torrozo.sleepsense.activities.HomeActivity;
import au.com.torrozo.sleepsense.activities.SleepScoreBreakdownActivity;
import au.com.torrozo.sleepsense.activities.SleepTrackingActivity;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.fragments.DailyDashboardFragment;
import au.com.torrozo.sleepsense.fragments.DashboardFragment;
import au.com.torrozo.sleepsense.fragments.DashboardNoSleepsFragment;
import au.com.torrozo.sleepsense.fragments.SleepScoreBreakdownFragment;
import au.com.torrozo.sleepsense.fragments.WeeklyDashboardFragment;
import au.com.torrozo.sleepsense.fragments.dashboard.DashboardEmptyFragment;
import au.com.torrozo.sleepsense.model.graph.Sample;
import au.com.torrozo.sleepsense.model.sleep.SleepRecord;
import au.com.torrozo.sleepsense.navigation.TrackerConnectFragment;
import au.com.torrozo.sleepsense.widgets.DailyGraphView;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.SyncTrackerOnboardingFragment;
import io.reactivex.observers.TestObserver;
import standin.StandIn;

/** Home's dashboard page: empty states and tracker set-up, daily and weekly tabs, score breakdown. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Robolectric's application for this test; nextStarted() reads the intents that screens start
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These singletons are what the screens read. Tests write the tracker address and records into
     * them before calling home().
     */
    private final StandIn standIn = StandIn.get();
    private final SleepRepository sleeps = SleepRepository.getInstance();
    private final UserProfile profile = UserProfile.getInstance();


    /** Lets ButterKnife's click debouncing re-arm, which it does on the main looper. */
    @After
    public void settle() {
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms and runs every task that falls due, including
        // delayed ones, not only those already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Calendar day(int fromToday) {
        // Starts from now and shifts by whole days while keeping the time of day, so day(-1) is
        // this time yesterday.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, fromToday);
        return c;
    }

    private static int key(int fromToday) {
        // The repository's per-day key. The same key is passed to createSample, read back through
        // calendarFromKey and sent as the "sleep_id" extra.
        return SleepRepository.dateKey(day(fromToday));
    }

    /** A paired tracker and a made-up night ending on each given day (0 today, -1 yesterday). */
    private SleepRecord[] nights(int... days) throws Exception {
        // Pairing Tracker 1 and setting the data flag move the home screen past its "No sleep
        // tracker" and "No sleep recorded yet" states.
        profile.setTrackerAddress(standIn.device("SleepSense Tracker 1").address);
        profile.setHasSleepData(true);
        SleepRecord[] records = new SleepRecord[days.length];
        for (int i = 0; i < days.length; i++) {
            // Seeding Random with the day offset gives createSample the same random stream for a
            // given offset on every run.
            records[i] = SleepRecord.createSample(key(days[i]), new Random(days[i]));
            // Saved before the activity is built, so the dashboard finds the records when it first
            // loads.
            sleeps.saveSleepRecord(records[i]);
        }
        return records;
    }

    private static HomeActivity home() {
        // setup() takes the activity through create, start, resume and visible; the idle then lets
        // queued fragment work and loads finish.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** The last added fragment of the type, with a view, anywhere under the manager. */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Walks the tree depth-first. A later match replaces an earlier one and a child's match
        // replaces its parent's, so the result is the last match in traversal order, or null when
        // there is none.
        T found = null;
        for (Fragment f : fm.getFragments()) {
            // The manager's list can hold null entries and fragments that are no longer added;
            // both are skipped, but so are their children.
            if (f == null || !f.isAdded()) continue;
            // A fragment without a view, for example one not yet created, is not returned even if
            // the type matches.
            if (type.isInstance(f) && f.getView() != null) found = type.cast(f);
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) found = child;
        }
        return found;
    }

    private static <T extends Fragment> T find(HomeActivity home, Class<T> type) {
        return find(home.getSupportFragmentManager(), type);
    }

    /** The pager page whose fragment argument has the value. */
    private static View page(Fragment pager, String argument, int value) {
        // Only pages the ViewPager has already created have fragments here, so a page far from the
        // current item returns null.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f != null && f.getArguments().getInt(argument) == value) return f.getView();
        }
        return null;
    }

    private static String text(View root, int id) {
        // Also works for Buttons such as setupButton, since Button extends TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ShadowCanvas draw(View view) {
        // ShadowCanvas records each draw call. The bitmap only gives the view a surface to draw
        // on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static List<String> texts(View view) {
        ShadowCanvas canvas = draw(view);
        List<String> texts = new ArrayList<>();
        // Texts are kept in drawing order; the assertions compare whole lists and positions such
        // as get(2) for the centred label.
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) texts.add(canvas.getDrawnTextEvent(i).text);
        return texts;
    }

    /** Statistic rows as "title=value". */
    private static List<String> statistics(View list) {
        List<String> rows = new ArrayList<>();
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each row is one child of the statistics layout, with its title and value read from
            // the row's own two TextViews; an empty layout gives an empty list.
            rows.add(text(group.getChildAt(i), R.id.statisticTitleTextView) + "=" + text(group.getChildAt(i), R.id.statisticValueTextView));
        }
        return rows;
    }

    private String nextStarted() {
        // Robolectric removes the intent it returns, so each call reads the next activity start in
        // order.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static void tap(View view, float x) {
        // Sends only an ACTION_UP at height / 2, with zero times. The weekly graph tests rely on
        // the graph view treating this single event as a tap at x.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void setUpTrackerFromTheEmptyDashboardThenStartSleep() throws Exception {
        // With nothing in the profile, the empty fragment shows the tracker set-up state and hides
        // its start button.
        HomeActivity home = home();
        View empty = find(home, DashboardEmptyFragment.class).getView();
        assertEquals("No sleep tracker", text(empty, R.id.titleTextView));
        assertEquals("Set up tracker", text(empty, R.id.setupButton));
        assertFalse(empty.findViewById(R.id.startSleepButton).isShown());

        RecyclerView types = setUpTracker(home).findViewById(R.id.recyclerView);
        // The bottom bar is hidden while the tracker flow covers the dashboard and visible again
        // once the flow ends.
        assertEquals(View.GONE, home.findViewById(R.id.dashboardBottomBar).getVisibility());
        assertEquals("Connected mattress, single", text(types.getChildAt(0), R.id.button));
        types.getChildAt(0).findViewById(R.id.button).performClick();      // scans the trackers nearby
        // The scan runs asynchronously, so the test waits for the sync page instead of idling a
        // fixed time.
        runUntil(() -> find(home, SyncTrackerOnboardingFragment.class) != null);
        View sync = find(home, SyncTrackerOnboardingFragment.class).getView();
        RecyclerView trackers = sync.findViewById(R.id.recyclerView);
        // The two trackers in StandIn are listed strongest first, Tracker 1 then Tracker 2. Child
        // 1 is therefore Tracker 2, which the assertion on the saved address checks.
        runUntil(() -> trackers.getChildCount() == 2);
        trackers.getChildAt(1).findViewById(R.id.layoutSyncTracker).performClick();
        idle();
        sync.findViewById(R.id.continueButton).performClick();
        idle();

        assertEquals(standIn.device("SleepSense Tracker 2").address, profile.getTrackerAddress());
        assertEquals(View.VISIBLE, home.findViewById(R.id.dashboardBottomBar).getVisibility());
        // Looked up again instead of reusing the earlier view, because the dashboard may have
        // replaced the fragment after pairing.
        empty = find(home, DashboardEmptyFragment.class).getView();
        assertEquals("No sleep recorded yet", text(empty, R.id.titleTextView));
        // INVISIBLE, not GONE, so the hidden button still takes up its space in the layout.
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.setupButton).getVisibility());
        assertTrue(empty.findViewById(R.id.startSleepButton).isShown());
        empty.findViewById(R.id.startSleepButton).performClick();
        assertEquals(SleepTrackingActivity.class.getName(), nextStarted());
    }

    /** Taps "Set up tracker"; returns the tracker type page. */
    private static View setUpTracker(HomeActivity home) {
        // The flow opens in TrackerConnectFragment; the idle lets its transaction commit so find()
        // sees its view.
        find(home, DashboardEmptyFragment.class).getView().findViewById(R.id.setupButton).performClick();
        idle();
        return find(home, TrackerConnectFragment.class).getView();
    }

    @Test
    public void trackerFlowLeftByBackOrNoneOfTheseOrWithNoTrackerNearbySavesNothing() throws Exception {
        // Each of the four exits must leave the profile unchanged and return to the dashboard with
        // the bottom bar shown.
        HomeActivity home = home();
        setUpTracker(home).findViewById(R.id.backButton).performClick();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.dashboardBottomBar).getVisibility());
        assertNull(find(home, TrackerConnectFragment.class));

        setUpTracker(home);
        home.onBackPressed();                                                // the system back key
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.dashboardBottomBar).getVisibility());
        assertNull(find(home, TrackerConnectFragment.class));

        RecyclerView types = setUpTracker(home).findViewById(R.id.recyclerView);
        // Row 4 is the fifth entry in the type list, after the tracker types, and closes the flow
        // without pairing.
        assertEquals("None of these", text(types.getChildAt(4), R.id.button));
        types.getChildAt(4).findViewById(R.id.button).performClick();
        idle();
        assertNull(find(home, TrackerConnectFragment.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.dashboardBottomBar).getVisibility());

        // With both trackers removed from StandIn, the scan for the first type finds nothing, and
        // the page shows its "Tracker not found" overlay.
        standIn.remove(standIn.device("SleepSense Tracker 1"));
        standIn.remove(standIn.device("SleepSense Tracker 2"));
        View page = setUpTracker(home);
        ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.button).performClick();
        runUntil(() -> textShown(page, "Tracker not found"));
        page.findViewById(R.id.overlayConfirmButton).performClick();
        idle();
        assertNull(profile.getTrackerAddress());
        // The profile still has no tracker, so the empty dashboard is back in its set-up state.
        assertEquals("No sleep tracker", text(find(home, DashboardEmptyFragment.class).getView(), R.id.titleTextView));
    }

    private static boolean textShown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches a view whose text contains the string, ignoring case;
        // isShown then keeps only views whose ancestors are all visible too.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown()) return true;
        return false;
    }

    @Test
    public void dashboardWithNoNightInNinetyDaysShowsNoSleepsOverTheTabs() throws Exception {
        // The only night is 100 days old, outside the 90 days of daily pages (items 0 to 89). The
        // no-sleeps view is shown over the tabs even though a tracker is paired and the data flag
        // is set.
        nights(-100);
        HomeActivity home = home();
        DashboardFragment dashboard = find(home, DashboardFragment.class);
        assertEquals("daily", ((FragmentTabHost) dashboard.getView().findViewById(R.id.dashboard_tab_host)).getCurrentTabTag());
        View noSleeps = find(home, DashboardNoSleepsFragment.class).getView();
        assertTrue(noSleeps.isShown());
        noSleeps.findViewById(R.id.dashboard_fab_start_sleep).performClick();
        assertEquals(SleepTrackingActivity.class.getName(), nextStarted());
    }

    @Test
    public void dailyDashboardShowsEachNightAndOpensItsScoreBreakdown() throws Exception {
        // Nights today, yesterday and three days ago. Day -2 has no record, and the test swipes to
        // it later.
        SleepRecord[] records = nights(0, -1, -3);
        HomeActivity home = home();
        assertNull(find(home, DashboardNoSleepsFragment.class));
        DailyDashboardFragment daily = find(home, DailyDashboardFragment.class);
        ViewPager pager = daily.getView().findViewById(R.id.dashboard_view_pager_graph);
        View labels = daily.getView().findViewById(R.id.dashboard_labels_graph);
        // Item 89 is today and item n is 89 - n days back, so two nights back is item 87.
        assertEquals(89, pager.getCurrentItem());
        // Five label slots centred on the current page. Slot 2 is "Today" and the two slots to its
        // right stay blank because there are no future days.
        assertEquals(List.of(DateFormat.format("EEE d MMM", day(-2)).toString(), "Yesterday", "Today", "", ""), texts(labels));

        // Pages store their day as a negative or zero "days_before_today" argument, 0 for today.
        View today = page(daily, "days_before_today", 0);
        assertEquals(Integer.toString(Math.round(records[0].getTotalSleepScore())), text(today, R.id.daily_graph_text_view_sleep_score));
        List<String> graph = texts(today.findViewById(R.id.graph_view));
        // The first three drawn texts are the graph's state labels; the hour ticks come after
        // them.
        assertEquals(List.of("Deep", "Sleep", "Awake"), graph.subList(0, 3));
        java.lang.reflect.Field scaled = DailyGraphView.class.getDeclaredField("samples");
        scaled.setAccessible(true);                                          // the view's values, 0 on its "Awake" baseline
        assertEquals(0f, ((List<Sample>) scaled.get(today.findViewById(R.id.graph_view))).get(0).getValue(), 0f);  // awake in bed
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis((long) records[0].getEndTime() * 1000);
        // Calendar.HOUR runs 0 to 11, so a night ending at 07:40 expects "07" and one ending at
        // 12:30 expects "00".
        assertEquals(String.format(Locale.US, "%02d", end.get(Calendar.HOUR)), graph.get(graph.size() - 1));   // hourly ticks to waking

        pager.setCurrentItem(87, false);                                    // swiped two nights back
        idle();
        View twoDaysAgo = page(daily, "days_before_today", -2);
        // A day without a record shows the no-sleep layout and hides the recorded layout, instead
        // of having no page at all.
        assertTrue(twoDaysAgo.findViewById(R.id.daily_graph_layout_no_sleep_recorded).isShown());
        assertFalse(twoDaysAgo.findViewById(R.id.daily_graph_layout_sleep_recorded).isShown());
        assertEquals(DateFormat.format("EEE d MMM", day(-2)).toString(), texts(labels).get(2));

        // Statistics fill in asynchronously, so the test waits for the four rows it then reads.
        runUntil(() -> statistics(daily.getView().findViewById(R.id.daily_dashboard_layout_statistics)).size() >= 4);
        float total = 0;
        // Strict comparisons keep the earliest record on ties. Scores 80, 70 and 90 give an
        // average row of 80, best = records[2] and worst = records[1].
        SleepRecord best = records[0], worst = records[0];
        for (SleepRecord r : records) {
            total += r.getTotalSleepScore();
            if (r.getTotalSleepScore() > best.getTotalSleepScore()) best = r;
            if (r.getTotalSleepScore() < worst.getTotalSleepScore()) worst = r;
        }
        List<String> rows = statistics(daily.getView().findViewById(R.id.daily_dashboard_layout_statistics));
        assertEquals("Average score=" + Math.round(total / 3), rows.get(0));
        // The sleep id of a sample record is its date key, so calendarFromKey turns it back into
        // the night's date.
        assertEquals("Best night=" + DateFormat.format("EEE d MMM", SleepRepository.calendarFromKey((int) best.getSleepId())), rows.get(1));
        // The firmness is truncated by the int cast, not rounded, unlike the score rows.
        assertEquals("Firmness on best night=" + (int) best.getMattressFirmness(), rows.get(2));
        assertEquals("Worst night=" + DateFormat.format("EEE d MMM", SleepRepository.calendarFromKey((int) worst.getSleepId())), rows.get(3));

        pager.setCurrentItem(89, false);
        idle();
        page(daily, "days_before_today", 0).findViewById(R.id.sleep_score_view).performClick();
        Intent breakdown = shadowOf(app).getNextStartedActivity();
        assertEquals(SleepScoreBreakdownActivity.class.getName(), breakdown.getComponent().getClassName());
        // The breakdown is opened by date key; 0 is only the default when the extra is missing.
        assertEquals(key(0), breakdown.getIntExtra("sleep_id", 0));
    }

    /** Last week's graph: the Saturday before its Sunday to the Sunday after, as the app lays it out. */
    private static List<Integer> lastWeekKeys() {
        // Setting DAY_OF_WEEK moves within the current week. With the Sunday-first week of the
        // default US locale, that is this week's Sunday S.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // S - 8 is the Saturday before last week's Sunday. The nine keys then run Saturday, Sunday
        // (S - 7), Monday to Saturday, and Sunday S, so index 3 is Tuesday.
        c.add(Calendar.DAY_OF_YEAR, -8);
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < 9; i++, c.add(Calendar.DAY_OF_YEAR, 1)) keys.add(SleepRepository.dateKey(c));
        return keys;
    }

    private static int daysBeforeToday(int key) {
        // One fewer than the number of dates datesBetween returns from the key through today. When
        // both ends are counted, a key for yesterday gives 1.
        return SleepRepository.datesBetween(key, key(0)).size() - 1;
    }

    private void nightsSince(int fromDaysAgo, List<Integer> except) throws Exception {
        List<Integer> days = new ArrayList<>();
        // Offsets from -fromDaysAgo to 0 inclusive, so nightsSince(20, ...) seeds up to 21 nights,
        // minus those whose key is in except.
        for (int d = -fromDaysAgo; d <= 0; d++) if (!except.contains(key(d))) days.add(d);
        nights(days.stream().mapToInt(Integer::intValue).toArray());
    }

    private static WeeklyDashboardFragment weeklyTab(HomeActivity home) {
        ((FragmentTabHost) find(home, DashboardFragment.class).getView().findViewById(R.id.dashboard_tab_host)).setCurrentTab(1);
        idle();
        return find(home, WeeklyDashboardFragment.class);
    }

    @Test
    public void weeklyBarTapOpensThatNightInTheDailyTab() throws Exception {
        // 21 consecutive nights give every day of last week's graph a record.
        nightsSince(20, List.of());
        HomeActivity home = home();
        WeeklyDashboardFragment weekly = weeklyTab(home);
        // The centre label, slot 2, is this week; earlier weeks are to the left and the two right
        // slots are blank.
        assertEquals(List.of("2 weeks ago", "1 week ago", "This week", "", ""), texts(weekly.getView().findViewById(R.id.dashboard_labels_graph)));
        View lastWeek = page(weekly, "weeks_before_this_week", -1).findViewById(R.id.graph_view);
        assertEquals(List.of("Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"), texts(lastWeek));

        // The nine day slots are equal widths of width / 9. Slot 3's centre is at 3.5 / 9, which
        // is Tuesday in lastWeekKeys().
        tap(lastWeek, lastWeek.getWidth() * 3.5f / 9);                        // Tuesday's bar
        idle();
        FragmentTabHost tabs = find(home, DashboardFragment.class).getView().findViewById(R.id.dashboard_tab_host);
        assertEquals("daily", tabs.getCurrentTabTag());
        DailyDashboardFragment daily = find(home, DailyDashboardFragment.class);
        int tuesday = lastWeekKeys().get(3);
        // Tapping a bar switches to the daily tab and moves the pager to that day's item, 89 minus
        // its days before today.
        assertEquals(89 - daysBeforeToday(tuesday), ((ViewPager) daily.getView().findViewById(R.id.dashboard_view_pager_graph)).getCurrentItem());
        View page = page(daily, "days_before_today", -daysBeforeToday(tuesday));
        assertEquals(Integer.toString(Math.round(sleeps.loadSleepRecord(tuesday).getTotalSleepScore())),
                text(page, R.id.daily_graph_text_view_sleep_score));
        assertEquals(DateFormat.format("EEE d MMM", SleepRepository.calendarFromKey(tuesday)).toString(),
                texts(daily.getView().findViewById(R.id.dashboard_labels_graph)).get(2));
    }

    @Test
    public void weekWithMissingNightsHasBarsOnlyWhereScored() throws Exception {
        List<Integer> keys = lastWeekKeys();
        // Index 2 is Monday and index 5 is Thursday of the nine-day range; these nights are not
        // seeded.
        List<Integer> missing = List.of(keys.get(2), keys.get(5));
        nightsSince(20, missing);
        HomeActivity home = home();
        View lastWeek = page(weeklyTab(home), "weeks_before_this_week", -1).findViewById(R.id.graph_view);
        // One rectangle is drawn per scored day, so 9 - 2 missing days = 7.
        assertEquals(7, draw(lastWeek).getRectPaintHistoryCount());

        // Subscribed before the taps so that every day selection the graph reports is recorded.
        TestObserver<Integer> picked = sleeps.observeDaySelections().test();
        // Taps the centre of all nine slots from left to right. Slots without a bar emit nothing,
        // so the expected sequence is the seven scored keys in order.
        for (int slot = 0; slot < 9; slot++) tap(lastWeek, lastWeek.getWidth() * (slot + 0.5f) / 9);
        List<Integer> scored = new ArrayList<>(keys);
        scored.removeAll(missing);
        picked.assertValueSequence(scored);
    }

    @Test
    public void scoreBreakdownShowsTheNightOrTheNoSleepViewForAnIdWithoutRecord() throws Exception {
        // Only yesterday has a record, so key(-2) below has none.
        SleepRecord night = nights(-1)[0];
        SleepScoreBreakdownActivity breakdown = Robolectric.buildActivity(SleepScoreBreakdownActivity.class,
                new Intent(app, SleepScoreBreakdownActivity.class).putExtra("sleep_id", key(-1))).setup().get();
        assertEquals(Integer.toString(Math.round(night.getTotalSleepScore())), text(breakdown.getWindow().getDecorView(), R.id.daily_graph_text_view_sleep_score));
        assertFalse(breakdown.findViewById(R.id.daily_graph_layout_no_sleep_recorded).isShown());
        // Times are in seconds and are turned into whole minutes; for example 27300 s becomes 455
        // min, shown as "7h 35m".
        long asleep = Math.round(night.getSleepTotalTime() / 60), inBed = Math.round((night.getEndTime() - night.getStartTime()) / 60);
        // Latency is formatted with a fixed "0h", so this expectation holds only for a seeded
        // latency under an hour.
        assertEquals(List.of(
                "Time asleep=" + String.format(Locale.US, "%dh %02dm", asleep / 60, asleep % 60),
                "Time in bed=" + String.format(Locale.US, "%dh %02dm", inBed / 60, inBed % 60),
                "Time to fall asleep=" + String.format(Locale.US, "0h %02dm", Math.round(night.getSleepLatency() / 60)),
                "Sleep efficiency=" + Math.round(night.getSleepEfficiency() * 100) + "%",
                "Resting heart rate=" + Math.round(night.getRestingHeartRate()),
                "Breathing rate=" + Math.round(night.getAverageRespirationRate()),
                "Mattress firmness=" + Math.round(night.getMattressFirmness())),
                statistics(breakdown.findViewById(R.id.daily_dashboard_layout_statistics)));

        SleepScoreBreakdownActivity none = Robolectric.buildActivity(SleepScoreBreakdownActivity.class,
                new Intent(app, SleepScoreBreakdownActivity.class).putExtra("sleep_id", key(-2))).setup().get();
        assertTrue(none.findViewById(R.id.daily_graph_layout_no_sleep_recorded).isShown());
        assertFalse(none.findViewById(R.id.daily_graph_layout_sleep_recorded).isShown());
        // With no record, the statistics layout has no rows at all, rather than rows with empty
        // values.
        assertEquals(0, ((ViewGroup) none.findViewById(R.id.daily_dashboard_layout_statistics)).getChildCount());

        none.showSleepScoreBreakdown(key(-1));                               // the same breakdown over another screen
        idle();
        // The breakdown fragment is the only fragment in this activity's manager, and closing it
        // leaves the manager empty.
        SleepScoreBreakdownFragment over = (SleepScoreBreakdownFragment) none.getSupportFragmentManager().getFragments().get(0);
        assertEquals(7, statistics(over.getView().findViewById(R.id.daily_dashboard_layout_statistics)).size());
        over.getView().findViewById(R.id.sleep_score_breakdown_image_view_close).performClick();
        idle();
        assertTrue(none.getSupportFragmentManager().getFragments().isEmpty());
    }
}
