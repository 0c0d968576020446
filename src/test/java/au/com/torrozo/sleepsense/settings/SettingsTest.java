/*
 * Robolectric UI tests of the settings area inside HomeActivity. openSettings taps the tab strip's
 * last tab; screen() returns the fragment on top of that page's child fragment manager, so texts,
 * title, tap, back and row all act on whichever screen is current. Navigation is checked through
 * each screen's titleTextView, and every tap or back idles the main looper 100 ms so transactions
 * and posted work finish first. Nearby devices get signal strengths through StandIn, saved values
 * come from the UserProfile singleton, and the permission dialog is answered by feeding a result
 * to the activity. The h800dp qualifier gives a tall screen.
 */
package au.com.torrozo.sleepsense.settings;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static au.com.torrozo.sleepsense.MainLooper.runUntil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.activities.DebugActivity;
import au.com.torrozo.sleepsense.activities.HomeActivity;
import au.com.torrozo.sleepsense.device.DeviceType;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.fragments.settings.myDevices.MyDeviceSettingsFragment;
import au.com.torrozo.sleepsense.ui.onboarding.page.PickerOnboardingFragment;
import au.com.torrozo.sleepsense.utils.FragmentExtensionsKt;
import standin.StandIn;

/** Settings, reached from Home's last tab: the More list, My devices, My profile and Support. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SettingsTest {

    /**
     * Hidden platform extras of the permission request intent, holding the requested names and the
     * grant results; spelled out here because they are not public constants.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * Values set on it before openSettings are what the screens show when they first bind.
     */
    private final UserProfile profile = UserProfile.getInstance();
    /**
     * Kept so a test can pause, resume or recreate the activity; after recreate, home must be
     * fetched again.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;


    /** Starts Home with a sleep target saved and taps the last tab, Settings. */
    private void openSettings() {
        // The saved target is what My profile later shows as "7 hours".
        profile.setSleepTarget(7f);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        View strip = home.findViewById(R.id.dashboard_simple_tab_strip);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP at the strip's right edge, x = width - 1, lands on the last tab,
        // Settings.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, strip.getWidth() - 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The screen on top inside the settings page (the page the pager shows, restored ones too). */
    private Fragment screen() {
        ViewPager pager = home.findViewById(R.id.dashboard_view_pager);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so the
        // current page is found even after recreation restores the fragments.
        Fragment page = home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        // The top of the page's child stack: the More list, or whichever screen was pushed over
        // it.
        return FragmentExtensionsKt.getTopFragment(page.getChildFragmentManager());
    }

    /** The visible texts of the screen, in layout order. */
    private List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(screen().getView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Depth-first, skipping INVISIBLE and GONE views along with everything under them, so the
        // list follows layout order and shows only what is on screen.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private String title() {
        return ((TextView) screen().getView().findViewById(R.id.titleTextView)).getText().toString();
    }

    /** Taps the row or button showing this text. */
    private void tap(String text) {
        // Finds the TextView with exactly this text and climbs to its nearest ancestor that has a
        // click listener, so rows listening on a container are tapped too; on a miss the failure
        // lists the visible texts.
        View v = clickable(screen().getView(), screen().getView(), text);
        assertNotNull(text + " not in " + texts(), v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View clickable(View root, View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // The climb stops at root's parent, so root itself may be the clickable view but
            // nothing outside the screen can be.
            for (View c = v; c != root.getParent(); c = (View) c.getParent()) if (c.hasOnClickListeners()) return c;
        }
        // Children are searched depth-first, so the first match in layout order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(root, ((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The My devices row titled with this device name. */
    private View row(String name) {
        // Only rows the RecyclerView has attached, that is laid out, are searched; if no title
        // matches, the error names the device.
        RecyclerView list = screen().getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.titleTextView);
            if (title != null && name.equals(title.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    private void back() {
        // Uses the screen's own back button; the tests that need the system back call
        // onBackPressed instead.
        screen().getView().findViewById(R.id.backButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The system's permission dialog, asked for CALL_PHONE, answers with this result. */
    private void answerCallPermission(int result) {
        // The permission request shows up as the next started activity and must ask for CALL_PHONE
        // alone; receiveResult then delivers the names and the given result as the dialog's
        // answer.
        Intent dialog = shadowOf(home).getNextStartedActivity();
        String[] names = dialog.getStringArrayExtra(PERMISSION_NAMES);
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, names);
        shadowOf(home).receiveResult(dialog, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, new int[] {result}));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Each text but a button's, against the colour behind it: a contrast of 4.5:1 at least. */
    private static void assertReadable(View v) {
        // For every visible text other than a button, climbs to the first ancestor with a
        // ColorDrawable background and checks the contrast ratio (L1 + 0.05) / (L2 + 0.05) from
        // WCAG; white on black gives 1.05 / 0.05 = 21.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && !(v instanceof Button)) {
            View behind = v;
            while (!(behind.getBackground() instanceof ColorDrawable)) behind = (View) behind.getParent();
            // luminance reads only the RGB bytes, so any alpha in either colour is ignored.
            double a = luminance(((TextView) v).getCurrentTextColor()), b = luminance(((ColorDrawable) behind.getBackground()).getColor());
            assertTrue(((TextView) v).getText().toString(), (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) >= 4.5);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) assertReadable(((ViewGroup) v).getChildAt(i));
    }

    /**
     * Relative luminance: shifts of 16, 8 and 0 take red, green and blue; each channel is
     * linearised, then weighted. White gives 1 and black 0; mid grey 0x808080 gives about 0.216.
     */
    private static double luminance(int color) {
        double[] weights = {0.2126, 0.7152, 0.0722};
        double l = 0;
        for (int i = 0; i < 3; i++) {
            double c = (color >> (16 - 8 * i) & 0xff) / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    private String loadedUrl() {
        // The WebView's shadow records the last URL loaded, so the check needs no network.
        return shadowOf((WebView) screen().getView().findViewById(R.id.privacy_policy_webview)).getLastLoadedUrl();
    }

    /** A day before the one Robolectric's clock is on (0: that day), at hour:05. */
    private static Calendar daysAgoAt(int days, int hour) {
        // Starts from the clock ShadowSystem reports, so "Today" and weekday labels follow that
        // day; minute 5 gives the :05 in texts such as "Today 12:05AM", and hour 21 gives 09:05PM.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(ShadowSystem.currentTimeMillis());
        day.add(Calendar.DAY_OF_YEAR, -days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 5);
        return day;
    }

    @Test
    public void moreListOpensEachSettingsScreenTheWebPagesAndTheDebugTools() {
        openSettings();
        assertEquals(asList("More", "My devices", "My profile", "Support", "Six-week sleep challenge", "Privacy policy",
                "Terms of service", "Debug", "Version 1.1.0"), texts());
        // Each settings screen opens titled with its row text, and the back button returns to
        // More.
        for (String screen : new String[] {"My devices", "My profile", "Support"}) {
            tap(screen);
            assertEquals(screen, title());
            back();
            assertEquals("More", title());
        }

        String[][] pages = {{"Six-week sleep challenge", "https://example.com/six-week-challenge"},
                {"Privacy policy", "https://example.com/privacy"}, {"Terms of service", "https://example.com/terms"}};
        // Each web row opens an in-app web screen titled with the row's text that loads its page;
        // Done returns to More.
        for (String[] page : pages) {
            tap(page[0]);
            assertEquals(page[0], title());
            assertEquals(page[1], loadedUrl());
            tap("Done");
            assertEquals("More", title());
        }

        tap("Debug");
        // Debug starts a separate activity rather than pushing a screen onto the page.
        assertEquals(DebugActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRowsOfMoreMyDevicesMyProfileAndSupportReadOnTheirDarkScreens() {
        // A tracker used today gives one connected row, while pump and base stay as set-up rows,
        // so both row styles are checked against the dark background.
        profile.setTrackerAddress("F0:C7:7F:00:00:21");   // a connected row beside the set-up ones
        profile.addDeviceUsage(DeviceType.TRACKER, daysAgoAt(0, 0).getTimeInMillis());
        openSettings();
        assertReadable(screen().getView());
        for (String screen : new String[] {"My devices", "My profile", "Support"}) {
            tap(screen);
            assertReadable(screen().getView());
            back();
        }
    }

    @Test
    public void myDevicesShowSignalAndLastSeenThenSetUpSavesThePumpAndResetAllForgetsEveryDevice() throws Exception {
        // Signal strength set through StandIn: -40 shows as Medium for the base, -38 as Strong for
        // the tracker, and the next test's -52 as Weak.
        StandIn.get().device("SleepSense Base 1").rssi = -40;
        StandIn.get().device("SleepSense Tracker 1").rssi = -38;
        profile.setBaseAddress("C4:BE:84:00:00:01");
        profile.setTrackerAddress("F0:C7:7F:00:00:21");
        // Three days ago at 21:05 shows as the weekday abbreviation plus 09:05PM, built with %ta
        // in the US locale; today's 00:05 shows as "Today 12:05AM".
        Calendar baseSeen = daysAgoAt(3, 21);
        profile.addDeviceUsage(DeviceType.BASE, baseSeen.getTimeInMillis());
        profile.addDeviceUsage(DeviceType.TRACKER, daysAgoAt(0, 0).getTimeInMillis());
        openSettings();
        tap("My devices");
        // The signal labels appear only after the device reports in, so the test waits for
        // "Strong" before reading the whole list.
        runUntil(() -> texts().contains("Strong"));
        assertEquals(asList("My devices", "Mattress", "Connect your mattress pump to adjust its firmness from the app.",
                "Set up Mattress", "Base", "Medium", String.format(Locale.US, "%ta 09:05PM", baseSeen), "Connect again",
                "Tracker", "Strong", "Today 12:05AM", "Connect again", "Reset all devices"), texts());

        View bottomBar = home.findViewById(R.id.dashboardBottomBar);
        // The set-up flow hides Home's bottom bar while it runs and shows it again on returning to
        // My devices.
        tap("Set up Mattress");
        assertEquals(View.GONE, bottomBar.getVisibility());
        // A single connected mattress on the Left side completes the flow, which saves the address
        // of the pump found nearby.
        tap("Connected mattress, single");
        runUntil(() -> texts().contains("Left"));
        tap("Left");
        runUntil(() -> screen() instanceof MyDeviceSettingsFragment);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertEquals("C4:BE:84:00:00:10", profile.getPumpAddress());

        // Reset forgets every DeviceType and turns each row back into its set-up form with no
        // "Connect again" button.
        tap("Reset all devices");
        for (DeviceType type : DeviceType.values()) assertFalse(type.name(), profile.hasDevice(type));
        assertTrue(texts().containsAll(asList("Set up Mattress", "Set up Base", "Set up Tracker")));
        assertFalse(texts().contains("Connect again"));
        back();
        assertEquals("More", title());
    }

    @Test
    public void aSeenDeviceOutOfRangeShowsSearchingANeverSeenOneNoLastSeenAndBackLeavesAFlowUnsaved() throws Exception {
        StandIn.get().device("SleepSense Tracker 1").rssi = -52;
        profile.setPumpAddress("C4:BE:84:00:00:99");       // not nearby
        profile.setBaseAddress("C4:BE:84:00:00:01");       // nearby, never seen
        profile.setTrackerAddress("F0:C7:7F:00:00:21");
        // The pump was used today but is not nearby, so its row keeps its spinner and shows "--"
        // for signal; the base has an address but no usage, so it shows only its set-up row.
        profile.addDeviceUsage(DeviceType.PUMP, daysAgoAt(0, 0).getTimeInMillis());
        profile.addDeviceUsage(DeviceType.TRACKER, daysAgoAt(0, 0).getTimeInMillis());
        openSettings();
        tap("My devices");
        // The tracker's spinner shows until its signal arrives and then becomes INVISIBLE.
        assertEquals(View.VISIBLE, row("Tracker").findViewById(R.id.progressIndicator).getVisibility());
        runUntil(() -> texts().contains("Weak"));
        assertEquals(View.INVISIBLE, row("Tracker").findViewById(R.id.progressIndicator).getVisibility());
        assertEquals(View.VISIBLE, row("Mattress").findViewById(R.id.progressIndicator).getVisibility());
        assertEquals(asList("My devices", "Mattress", "--", "Today 12:05AM", "Connect again",
                "Base", "Connect your adjustable base to control its position and massage.", "Set up Base",
                "Tracker", "Weak", "Today 12:05AM", "Connect again", "Reset all devices"), texts());

        View bottomBar = home.findViewById(R.id.dashboardBottomBar);
        row("Tracker").findViewById(R.id.button).performClick();   // its flow, left at the first step
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, bottomBar.getVisibility());
        // System back from the flow's first step returns to My devices with the bar shown again,
        // and the tracker address is kept.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("My devices", title());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertEquals("F0:C7:7F:00:00:21", profile.getTrackerAddress());
    }

    @Test
    public void myProfileRowOpensItsPickerAndDoneSavesTheNewValue() {
        openSettings();
        tap("My profile");
        // Unset optional fields show "--"; the sleep target shows the 7 hours saved in
        // openSettings.
        assertEquals(asList("My profile", "Sleep target", "7 hours", "Weight", "--", "Height", "--", "Age", "--",
                "Gender", "--"), texts());

        tap("Sleep target");
        assertTrue(texts().contains("Done"));
        ((PickerOnboardingFragment) screen()).getPickerView().setValue(9);
        tap("Done");
        assertEquals(9f, profile.getSleepTarget(), 0f);
        assertEquals("My profile", title());
        assertTrue(texts().contains("9 hours"));
    }

    @Test
    public void rulerEditorsLeftEarlyOrLateDoNotOutliveTheirView() {
        openSettings();
        tap("My profile");
        tap("Height");
        tap("Done");                                      // before the ruler's first scroll
        // A second of idling lets any delayed ruler work run after its editor closed; the test
        // only requires that the screens survive it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap("Weight");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap("Cancel");                                    // later layouts run without the ruler
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("My profile", title());
    }

    @Test
    public void profileRowsShowSavedValuesAndCancelOrBackKeepThem() {
        // Saved values are shown with units, kg and cm, and gender with a capital letter.
        profile.setWeightInKg(80);
        profile.setHeightInCm(180);
        profile.setAge("42");
        profile.setGender("female");
        openSettings();
        tap("My profile");
        List<String> saved = asList("My profile", "Sleep target", "7 hours", "Weight", "80 kg", "Height", "180 cm",
                "Age", "42", "Gender", "Female");
        assertEquals(saved, texts());

        tap("Age");
        ((PickerOnboardingFragment) screen()).getPickerView().setValue(50);
        // Cancel and system back both discard the picker's 50, so the rows and the saved age stay
        // at 42.
        tap("Cancel");
        assertEquals(saved, texts());
        tap("Age");
        ((PickerOnboardingFragment) screen()).getPickerView().setValue(50);
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(saved, texts());
        assertEquals("42", profile.getAge());
    }

    @Test
    public void supportTroubleshootingOpensEachHelpPageAndFeedbackMailsTheTypedText() {
        openSettings();
        tap("Support");
        assertEquals(asList("Support", "Troubleshooting", "Send feedback", "Contact us"), texts());
        tap("Troubleshooting");
        // Each help page opens in the web screen with its own URL; Done returns to
        // Troubleshooting.
        String[][] pages = {{"Mattress help", "https://example.com/help/mattress"},
                {"Base help", "https://example.com/help/base"}, {"Tracker help", "https://example.com/help/tracker"}};
        for (String[] page : pages) {
            tap(page[0]);
            assertEquals(page[0], title());
            assertEquals(page[1], loadedUrl());
            tap("Done");
            assertEquals("Troubleshooting", title());
        }
        back();
        assertEquals("Support", title());

        tap("Send feedback");
        // Cancel leaves the feedback screen and returns to Support without sending anything.
        tap("Cancel");
        assertEquals("Support", title());
        tap("Send feedback");
        ((EditText) screen().getView().findViewById(R.id.editTextView)).setText("The base squeaks");
        // Send wraps an ACTION_SEND mail in a chooser intent; the typed text becomes EXTRA_TEXT,
        // next to the same recipient and subject as FeedbackMailer's.
        screen().getView().findViewById(R.id.send_feedback_button).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@sleepsense.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("SleepSense feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The base squeaks", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        controller.pause().resume();                      // back from the mail app: the screen closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Support", title());
    }

    @Test
    public void aRotatedHomeKeepsTheSettingsScreenAndDropsTapsThatHaveNoListenerLeft() {
        openSettings();
        tap("Support");
        tap("Troubleshooting");
        // recreate rebuilds the activity as a rotation does, so home is fetched again and the
        // restored fragments put Troubleshooting back on top.
        home = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Troubleshooting", title());
        // In the restored screen the tap reaches the row, but no page opens and the title stays
        // Troubleshooting.
        tap("Mattress help");
        assertEquals("Troubleshooting", title());
    }

    @Test
    public void contactUsCallsOnceCallPermissionIsGrantedAndVisitWebOpensTheContactPage() {
        openSettings();
        tap("Support");
        tap("Contact us");
        assertEquals("Contact us", title());

        tap("Call us");                                   // asked, refused: no call
        answerCallPermission(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(home).getNextStartedActivity());

        tap("Call us");                                   // asked again, granted: the call starts
        // The grant is set on the application as well as reported in the dialog's result before
        // the call is expected.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        answerCallPermission(PackageManager.PERMISSION_GRANTED);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes out as ACTION_CALL with the support number as a tel: URI.
        assertEquals("tel:+61255500100", call.getDataString());

        // The website row opens the contact page in the web screen; Done returns to Contact us,
        // and back returns to Support.
        tap("Visit our website");
        assertEquals("https://example.com/contact", loadedUrl());
        tap("Done");
        assertEquals("Contact us", title());
        back();
        assertEquals("Support", title());
    }
}
