/*
 * Drives Home's firmness, massage and position pages in Robolectric by tapping the bottom tab
 * strip and the page controls. It then checks what the pump and base devices received, what the
 * page shows and what was stored. Each test puts a device address in UserProfile before opening
 * Home, because the pages send to the address stored there. send waits through runUntil for
 * progress_layout to close, which marks the device's acknowledgement; click only idles the main
 * looper once. resetRx undoes the scheduler handler that one test installs, so it cannot reach
 * later tests.
 */
package au.com.torrozo.sleepsense;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static au.com.torrozo.sleepsense.MainLooper.runUntil;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.torrozo.sleepsense.activities.HelpActivity;
import au.com.torrozo.sleepsense.activities.HomeActivity;
import au.com.torrozo.sleepsense.device.DeviceType;
import au.com.torrozo.sleepsense.device.control.Command;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.StandIn;

/** The bed control pages of Home (firmness, massage, position) against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BedControlsTest {

    private final StandIn standIn = StandIn.get();
    /**
     * Devices are fetched by name, and their addresses are what the tests store in UserProfile.
     */
    private final StandIn.Device pump = standIn.device("SleepSense Pump");
    private final StandIn.Device base = standIn.device("SleepSense Base 1");
    private HomeActivity home;

    @After
    public void resetRx() {
        // One test swaps in a TestScheduler for computation work. Resetting after each test
        // restores RxJava's default schedulers.
        RxJavaPlugins.reset();
    }


    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both now and metaState is 0; the views here only use the
        // action and the position.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** Opens Home and taps the tab with this title in the bottom bar; returns the page's view. */
    private View openPage(int titleResId) {
        // Each call builds a fresh HomeActivity and keeps it in home for string lookups.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.dashboard_view_pager);
        View strip = home.findViewById(R.id.dashboard_simple_tab_strip);
        int count = pager.getAdapter().getCount(), page = 0;
        while (!home.getString(titleResId).equals(pager.getAdapter().getPageTitle(page))) page++;
        // The ACTION_UP lands at the centre of that page's slot. SimpleTabStrip maps x * count /
        // width back to the index: for page 1 of 3, x is half the width, which gives 1.
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, strip.getWidth() * (page + 0.5f) / count, 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, pager.getCurrentItem());
        // The control page is the user-visible fragment whose view holds progress_layout. The
        // visibility hint picks the current page among those the pager keeps alive.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().findViewById(R.id.progress_layout) != null) return f.getView();
        }
        throw new AssertionError("no control page shown");
    }

    /** Turns the dial clockwise from the top by this many radians, then lets go. */
    private static void drag(View dial, double radians) {
        drag(dial, radians, MotionEvent.ACTION_UP);
    }

    /** The same, ending with this action (a cancel when a parent takes the touch). */
    private static void drag(View dial, double radians, int end) {
        // The touch goes down on the top of a circle with a radius of 40 px around the dial's
        // centre. It then makes one move to the point at the given angle clockwise from the top:
        // π/2 lands at the right, at (cx + 40, cy).
        float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f, r = 40;
        dial.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy - r));
        float x = cx + (float) (r * Math.sin(radians)), y = cy - (float) (r * Math.cos(radians));
        dial.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        dial.dispatchTouchEvent(touch(end, x, y));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();       // lets the click debouncer take the next click
    }

    private static boolean shows(View page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks, and waits until the device has acknowledged the command (the progress bar closes). */
    private static void send(View page, int id) throws InterruptedException {
        page.findViewById(id).performClick();
        assertTrue(shows(page, R.id.progress_layout));
        runUntil(() -> !shows(page, R.id.progress_layout));
    }

    /**
     * Converts commands to their values so they can be compared with the commands the device
     * recorded.
     */
    private static List<Integer> commands(Command... commands) {
        List<Integer> values = new ArrayList<>();
        for (Command c : commands) values.add(c.getValue());
        return values;
    }

    @Test
    public void firmnessDialSetsTheChosenSideOfThePumpAndLogsThePressure() throws Exception {
        // The pump address is stored first so the firmness page sends to this pump.
        UserProfile.getInstance().setPumpAddress(pump.address);
        View page = openPage(R.string.home_tab_firmness);
        View left = page.findViewById(R.id.firmness_control_firmness_control_left);
        View right = page.findViewById(R.id.firmness_control_firmness_control_right);
        // The left side starts selected with its dial shown, while the right dial and the progress
        // overlay are hidden.
        assertTrue(page.findViewById(R.id.firmness_control_text_view_left).isSelected() && shows(page, left.getId()));
        assertFalse(shows(page, right.getId()) || shows(page, R.id.progress_layout));

        drag(left, Math.PI / 2);                       // a quarter turn: 0.4
        // While waiting for the reply, the overlay shows the sending message without the action
        // button.
        assertEquals(home.getString(R.string.control_sending), text(page, R.id.progress_layout_text_view_message));
        assertFalse(shows(page, R.id.progress_layout_text_view_action));
        runUntil(() -> !shows(page, R.id.progress_layout));
        // The first packet the pump received is compared byte for byte, and after the
        // acknowledgement the left label reads 40.
        assertArrayEquals(new byte[] {3, 0, 40}, pump.received.get(0));
        assertEquals("40", text(page, R.id.firmness_control_text_view_firmness_left));

        click(page, R.id.firmness_control_text_view_right);   // the right side: the right dial only
        assertTrue(shows(page, right.getId()) && page.findViewById(R.id.firmness_control_text_view_right).isSelected());
        assertFalse(shows(page, left.getId()) || page.findViewById(R.id.firmness_control_text_view_left).isSelected());
        // Three eighths of a turn is 1.5 quarter turns, so it gives 60 where the quarter turn gave
        // 40. Ending with ACTION_CANCEL still sends the value.
        drag(right, Math.PI * 3 / 4, MotionEvent.ACTION_CANCEL);   // the page took the touch at the end
        runUntil(() -> !shows(page, R.id.progress_layout));
        // firmness holds left then right: the left keeps 40 and the right is now 60.
        assertArrayEquals(new int[] {40, 60}, pump.firmness);
        assertEquals("60", text(page, R.id.firmness_control_text_view_firmness_right));
        assertEquals("40", text(page, R.id.firmness_control_text_view_firmness_left));
        // Each acknowledged setting was stored as a pressure reading, in the order sent, over the
        // whole time range.
        assertEquals(asList(40f, 60f), new ArrayList<>(SleepRepository.getInstance().loadPressureReadings(0, Double.MAX_VALUE).values()));
    }

    @Test
    public void anUnansweredFirmnessOffersARetryThatResends() throws Exception {
        // Every computation-scheduler lookup now returns this clock, so the timeout fires only
        // when the test advances it.
        TestScheduler clock = new TestScheduler();        // the connect timeout's clock
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        UserProfile.getInstance().setPumpAddress(pump.address);
        // With the pump unreachable, the send cannot complete and waits for the timeout.
        pump.reachable = false;
        View page = openPage(R.string.home_tab_firmness);
        drag(page.findViewById(R.id.firmness_control_firmness_control_left), Math.PI / 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Advancing the clock 15 seconds fires the timeout, and the idle that follows delivers the
        // failure to the main thread.
        clock.advanceTimeBy(15, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The failure shows the failed message and the action button, with no progress icon.
        assertEquals(home.getString(R.string.control_failed), text(page, R.id.progress_layout_text_view_message));
        assertTrue(shows(page, R.id.progress_layout_text_view_action));
        assertFalse(shows(page, R.id.image_view_progress_icon));
        // The label stays empty because only an acknowledged value is shown. Nothing was received
        // or stored.
        assertEquals("", text(page, R.id.firmness_control_text_view_firmness_left));
        assertTrue(pump.received.isEmpty() && SleepRepository.getInstance().loadPressureReadings(0, Double.MAX_VALUE).isEmpty());

        // Once the pump is reachable, the action button resends the same 40. Only then do the left
        // firmness and label change; the right stays at 0.
        pump.reachable = true;
        send(page, R.id.progress_layout_text_view_action);
        assertArrayEquals(new int[] {40, 0}, pump.firmness);
        assertEquals("40", text(page, R.id.firmness_control_text_view_firmness_left));
    }

    @Test
    public void massageStepsAreAppliedOnAcknowledgementWithin0To3() throws Exception {
        UserProfile.getInstance().setBaseAddress(base.address);
        View page = openPage(R.string.home_tab_massage);
        click(page, R.id.massage_button_head_minus);     // already off: nothing is sent
        click(page, R.id.massage_button_foot_minus);
        assertTrue(base.received.isEmpty());
        // With both levels at 0, head minus is disabled and no overlay opened.
        assertFalse(shows(page, R.id.progress_layout) || page.findViewById(R.id.massage_button_head_minus).isEnabled());

        // Three acknowledged increases take the head level from 0 to 3, where plus is disabled.
        for (int i = 0; i < 3; i++) send(page, R.id.massage_button_head_plus);
        assertFalse(page.findViewById(R.id.massage_button_head_plus).isEnabled());
        click(page, R.id.massage_button_head_plus);      // at 3: nothing is sent
        send(page, R.id.massage_button_head_minus);
        send(page, R.id.massage_button_foot_plus);
        // After one decrease and a foot increase, head plus and foot minus are enabled again.
        assertTrue(page.findViewById(R.id.massage_button_head_plus).isEnabled() && page.findViewById(R.id.massage_button_foot_minus).isEnabled());

        send(page, R.id.massage_button_whole_body);      // off -> low
        assertTrue(page.findViewById(R.id.massage_text_view_full_low).isSelected());
        // Four whole-body steps in all cycle the intensity back to off.
        for (int i = 0; i < 3; i++) send(page, R.id.massage_button_whole_body);   // medium, high, off
        assertTrue(page.findViewById(R.id.massage_text_view_full_off).isSelected());
        // One timer tap moves the timer from off to 10 minutes.
        send(page, R.id.massage_button_timer);
        assertTrue(page.findViewById(R.id.massage_text_view_10_min).isSelected());
        assertFalse(page.findViewById(R.id.massage_text_view_off).isSelected());
        // base.commands records every command in order, so the clicks that should send nothing are
        // proven absent.
        assertEquals(commands(Command.HEAD_MASSAGE_INCREASE, Command.HEAD_MASSAGE_INCREASE, Command.HEAD_MASSAGE_INCREASE,
                Command.HEAD_MASSAGE_DECREASE, Command.FOOT_MASSAGE_INCREASE, Command.MASSAGE_ALL_INTENSITY_STEP,
                Command.MASSAGE_ALL_INTENSITY_STEP, Command.MASSAGE_ALL_INTENSITY_STEP, Command.MASSAGE_ALL_INTENSITY_STEP,
                Command.MASSAGE_TIMER), base.commands);
    }

    @Test
    public void positionPresetsAndHeldMovesGoToTheBaseAndHelpOpensItsPage() throws Exception {
        UserProfile.getInstance().setBaseAddress(base.address);
        View page = openPage(R.string.home_tab_position);
        // The four presets are sent in turn, and only the last one stays selected.
        for (int id : new int[] {R.id.position_button_rest, R.id.position_button_recline, R.id.position_button_relax,
                R.id.position_button_recover}) send(page, id);
        assertTrue(page.findViewById(R.id.position_button_recover).isSelected());
        assertFalse(page.findViewById(R.id.position_button_rest).isSelected());
        assertEquals(commands(Command.PRESET_FLAT, Command.PRESET_LOUNGE, Command.PRESET_TV, Command.PRESET_ZEROG), base.commands);

        // The touch goes to the image view inside the held-move button.
        View headUp = page.findViewById(R.id.position_button_head_position_up).findViewById(R.id.bedBaseImageButton_imageView);
        headUp.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));   // the press, then a pulse every 200 ms
        headUp.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        runUntil(() -> !shows(page, R.id.progress_layout));
        List<Integer> held = new ArrayList<>(base.commands.subList(4, base.commands.size()));
        // In 450 ms, the press plus pulses at 200 and 400 ms give at least 3 commands after the
        // four presets, and every one is head-up.
        assertTrue(held.size() >= 3);
        for (int command : held) assertEquals(Command.HEAD_POSITION_UP.getValue(), command);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // let go: no more moves
        // After release, no further command arrives.
        assertEquals(4 + held.size(), base.commands.size());

        UserProfile.getInstance().clearDevice(DeviceType.BASE, -1);   // reset elsewhere: no base to send to
        click(page, R.id.position_button_rest);
        // With no base set, a click shows the no-device message without an action button and sends
        // nothing.
        assertEquals(home.getString(R.string.control_no_device), text(page, R.id.progress_layout_text_view_message));
        assertFalse(shows(page, R.id.progress_layout_text_view_action));
        assertEquals(4 + held.size(), base.commands.size());
        StandIn.Device other = standIn.device("SleepSense Base 2");
        UserProfile.getInstance().setBaseAddress(other.address);      // a new base set up: it takes the commands
        send(page, R.id.position_button_rest);
        assertEquals(commands(Command.PRESET_FLAT), other.commands);

        // The help icon starts HelpActivity. The test builds it from that intent and checks that
        // the heading and the loaded page are the base troubleshooting ones.
        click(page, R.id.image_view_help_icon);
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HelpActivity helpPage = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals(helpPage.getString(R.string.settings_troubleshooting_base_button), text(helpPage.findViewById(android.R.id.content), R.id.help_text_view_heading));
        assertEquals(helpPage.getString(R.string.base_help_url), shadowOf((WebView) helpPage.findViewById(R.id.help_web_view)).getLastLoadedUrl());
    }
}
