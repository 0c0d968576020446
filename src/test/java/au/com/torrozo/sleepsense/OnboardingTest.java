/*
 * Drives the onboarding activity in Robolectric from the splash screen to Home against the StandIn
 * devices, and checks which steps each flow class returns for a given OnboardingState. UI tests
 * work on the activity field set by launch(): page() is the top fragment, waitFor and shown poll
 * with MainLooper.runUntil, and tap climbs from a label to the view that takes the click. Tests
 * remove StandIn devices first to force the not-found branches, and read the UserProfile singleton
 * afterwards for what was saved. The last two tests skip the UI and walk each flow with
 * transition() until it returns null.
 */
package au.com.torrozo.sleepsense;

import static java.util.Arrays.asList;
import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static au.com.torrozo.sleepsense.navigation.flow.OnboardingStep.*;
import static au.com.torrozo.sleepsense.MainLooper.runUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import au.com.torrozo.sleepsense.activities.HomeActivity;
import au.com.torrozo.sleepsense.activities.SplashActivity;
import au.com.torrozo.sleepsense.device.control.Command;
import au.com.torrozo.sleepsense.device.control.PresetController;
import au.com.torrozo.sleepsense.device.status.StatusController;
import au.com.torrozo.sleepsense.device.stream.StreamingDevice;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.fragments.settings.WebViewSettingsFragment;
import au.com.torrozo.sleepsense.logging.LogHelper;
import au.com.torrozo.sleepsense.navigation.OnboardingNavigator;
import au.com.torrozo.sleepsense.navigation.flow.BaseFlow;
import au.com.torrozo.sleepsense.navigation.flow.OnboardingStep;
import au.com.torrozo.sleepsense.navigation.flow.Flow;
import au.com.torrozo.sleepsense.navigation.flow.OnboardingFlow;
import au.com.torrozo.sleepsense.navigation.flow.PumpFlow;
import au.com.torrozo.sleepsense.navigation.flow.SingleStepFlow;
import au.com.torrozo.sleepsense.navigation.flow.TrackerFlow;
import au.com.torrozo.sleepsense.navigation.troubleshooting.SplitBaseFragment;
import au.com.torrozo.sleepsense.ui.onboarding.MainOnboardingActivity;
import au.com.torrozo.sleepsense.ui.onboarding.OnboardingState;
import au.com.torrozo.sleepsense.ui.onboarding.appTour.AppTourFragment;
import au.com.torrozo.sleepsense.ui.onboarding.appTour.AppTourIndicator;
import au.com.torrozo.sleepsense.ui.onboarding.appTour.StartOnboardingFragment;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.DebugPickerFragment;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.LoadingFragment;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.SetupCompletedFragment;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.SetupNotCompletedFragment;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.base.PickMattressFragment;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.base.PickMattressFragment.MattressLine;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.base.PickPumpSideFragment;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.basesync.PickBaseFragment;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.basesync.SyncFindBaseFragment;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.*;
import au.com.torrozo.sleepsense.ui.onboarding.views.SSNumberPickerView;
import au.com.torrozo.sleepsense.utils.FragmentExtensionsKt;
import standin.StandIn;

/**
 * Onboarding from the launcher to Home on the stand-in devices; its branches and error overlays; the
 * order of steps each flow gives.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * The application is shared by the permission grants, string lookups and the device
     * controllers built in everything().
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests remove devices from this StandIn before launching and read device fields such as
     * connects, activity, moving and commands to see what the app did.
     */
    private final StandIn standIn = StandIn.get();
    /**
     * Set only by launch(); page(), answer(), loading() and the tap helpers all read it, so
     * launch() must come before them.
     */
    private MainOnboardingActivity activity;


    /** Builds the activity the app started last from the given one. */
    private static Activity next(Activity from) throws ClassNotFoundException {
        // Takes the next intent the activity started; the assertion fails if it started none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // The class named in the intent is loaded by reflection and built with that same intent;
        // asSubclass throws if it is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * answer() compares the app's request to this array in order, so the order must match what the
     * app asks for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT};

    /** The launcher on a first run. */
    private void launch() throws Exception {
        // On a first run splash must start the onboarding activity, otherwise the cast throws.
        activity = (MainOnboardingActivity) next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** The user answers the permission request the app made. */
    private void answer(boolean grant) {
        // Reads the last permission request the activity made; the request must name the same
        // permissions in the same order.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(asList(PERMISSIONS), asList(request.requestedPermissions));
        // On a grant the application is also given the permissions, so later permission checks
        // agree with the result codes passed below.
        if (grant) shadowOf(app).grantPermissions(PERMISSIONS);
        int[] results = new int[PERMISSIONS.length];
        // One result per permission, all granted or all denied together.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // No system dialog runs here, so the callback is invoked directly with the request's own
        // code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A first run with the permissions already granted, through the tour to the mattress question. */
    private void toMattressPage() throws Exception {
        // Granted before launch, so "Start setup" needs no answer() call.
        shadowOf(app).grantPermissions(PERMISSIONS);
        launch();
        waitFor(AppTourFragment.class);
        tap("I am ready");
        waitFor(StartOnboardingFragment.class);
        tap("Start setup");
        waitFor(PickMattressFragment.class);
    }

    private Fragment page() {
        return FragmentExtensionsKt.getTopFragment(activity.getSupportFragmentManager());
    }

    private <T extends Fragment> T waitFor(Class<T> type) throws InterruptedException {
        // Waits up to the 30 s limit until the top fragment is of the type, resumed and has a
        // view.
        runUntil(() -> type.isInstance(page()) && page().isResumed() && page().getView() != null);
        // A further 100 ms lets work posted while the view was built run before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return type.cast(page());
    }

    /**
     * Depth-first search for the first visible TextView whose text equals the given text exactly.
     * A view that is not VISIBLE, INVISIBLE included, hides its whole subtree.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View shown(String text) throws InterruptedException {
        View[] view = new View[1];
        // The one-element array carries the match out of the lambda; the search is repeated on
        // each poll because the page can change.
        runUntil(() -> (view[0] = find(page().getView(), text)) != null);
        return view[0];
    }

    /** Taps the shown text, or the nearest view around it that takes taps. */
    private void tap(String text) throws InterruptedException {
        // When the label itself takes no clicks, the loop climbs its parents to the nearest one
        // with a click listener, such as the card or button around it.
        View view = shown(text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        assertTrue(view.performClick());
    }

    /** The base card at the position. */
    private View card(int position) {
        // Positions are adapter positions; a holder exists only for a row that has been laid out.
        return ((RecyclerView) page().getView().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(String button, int card) throws InterruptedException {
        View[] view = new View[1];
        // Polls inside the card because its buttons change as it flips between Test and Yes/No.
        runUntil(() -> (view[0] = find(card(card), button)) != null);
        assertTrue(view[0].performClick());
    }

    /** The left or right choice of a radio control page (gender, sleepers). */
    private void choose(int side) {
        // The left and right controls each contain an R.id.imageButton; the click goes to the one
        // inside the chosen side.
        page().getView().findViewById(side).findViewById(R.id.imageButton).performClick();
    }

    private String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private LoadingFragment loading() {
        // The loading overlay is looked up by its tag, not as the top page; null when it is not
        // shown.
        return (LoadingFragment) activity.getSupportFragmentManager().findFragmentByTag(LoadingFragment.class.getName());
    }

    @Test
    public void onboardingFromTheLauncherToHome() throws Exception {
        launch();
        View tour = waitFor(AppTourFragment.class).getView();
        AppTourIndicator dots = tour.findViewById(R.id.indicator);
        // One dot per tour page, five pages.
        assertEquals(5, dots.getChildCount());
        ((ViewPager) tour.findViewById(R.id.app_tour_pager)).setCurrentItem(3);
        // Lets the move to page 3, the fourth page, reach the indicator before its dots are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // getCreatedFromResId shows which drawable each dot was given: the selected one for dot 3,
        // the unselected one for dot 0.
        assertEquals(R.drawable.img_page_selected, shadowOf(((ImageView) dots.getChildAt(3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.img_page_unselected, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertNotNull(find(tour, "Monitor your sleep"));
        tap("I am ready");

        waitFor(StartOnboardingFragment.class);
        tap("Start setup");
        answer(true);

        waitFor(PickMattressFragment.class);
        tap("Connected mattress, double");
        // The search overlay is added beside the page, so it is found by tag and waited for until
        // its view exists.
        runUntil(() -> loading() != null && loading().getView() != null);
        assertEquals("Searching for your mattress pump…", ((TextView) loading().getView().findViewById(R.id.loadingTextView)).getText().toString());
        activity.onBackPressed();                                    // ignored while searching
        // Once the pump is found the side question appears and the overlay is gone.
        waitFor(PickPumpSideFragment.class);
        assertNull(loading());
        tap("Right");

        waitFor(PickTrackerFragment.class);
        tap("Yes");
        waitFor(SyncTrackerOnboardingFragment.class);
        StandIn.Device tracker1 = standIn.device("SleepSense Tracker 1"), tracker2 = standIn.device("SleepSense Tracker 2");
        runUntil(() -> tracker1.connects > 0 && tracker2.connects > 0);   // a live graph per tracker
        tracker2.activity = 0.9f;                                    // the user lies down on tracker 2
        // Tracker 2 is chosen, and its address is what the profile stores.
        tap("Tracker 2");
        tap("Continue");
        waitFor(TrackerDescriptionOneFragment.class);
        // The plural title follows the double mattress line; a single mattress gets "Place the
        // tracker".
        assertEquals("Place the trackers", text(R.id.titleTextView));
        tap("Continue");
        waitFor(TrackerDescriptionTwoFragment.class);
        assertEquals("Lie down on your side", text(R.id.titleTextView));
        tap("Continue");
        waitFor(TrackerSetupOneFragment.class);
        tap("Continue");
        waitFor(TrackerSetupTwoFragment.class);
        tap("Let's get to know you");

        waitFor(HeightFragment.class);
        // Height and weight start with a value; the shown text is kept and later compared with the
        // profile.
        runUntil(() -> !text(R.id.valueTextView).isEmpty());
        String height = text(R.id.valueTextView);
        tap("Continue");
        waitFor(WeightFragment.class);
        runUntil(() -> !text(R.id.valueTextView).isEmpty());
        String weight = text(R.id.valueTextView);
        tap("Continue");
        waitFor(GenderFragment.class);
        // The right gender button ends up as "female" in the profile.
        choose(R.id.rightButton);
        tap("Continue");
        ((SSNumberPickerView) waitFor(AgeTrackerFragment.class).getView().findViewById(R.id.pickerView)).setValue(40);
        // The age picker was set to 40 directly above; the profile keeps it as the string "40".
        tap("Continue");
        ((SSNumberPickerView) waitFor(SleepTargetFragment.class).getView().findViewById(R.id.pickerView)).setValue(7);
        tap("Continue");
        waitFor(SleeperCountFragment.class);
        // The right sleeper button ends up as two people in bed.
        choose(R.id.rightButton);
        tap("Continue");

        waitFor(SplitBaseFragment.class);                            // a double bed may have a split base
        tap("Yes");
        waitFor(BaseSyncOneFragment.class);
        tap("Continue");
        waitFor(BaseSyncTwoFragment.class);
        tap("I'm lying down");
        waitFor(SyncFindBaseFragment.class);
        StandIn.Device base1 = standIn.device("SleepSense Base 1"), base2 = standIn.device("SleepSense Base 2");
        // Labels number the cards by position: card 0 reads "Base 1" although testing it moves the
        // device named Base 2.
        assertEquals("Base 1", ((TextView) card(0).findViewById(R.id.descTextViewTestBase)).getText().toString());
        tap("Test", 0);                                              // cards follow the scan: strongest first
        runUntil(() -> base2.moving);
        tap("No", 0);                                                // not mine: the card flips back
        runUntil(() -> find(card(0), "Test") != null);
        tap("Test", 1);
        runUntil(() -> base1.moving);
        tap("Yes", 1);
        tap("Yes", 1);                                               // a second tap is dropped
        View done = waitFor(SetupCompletedFragment.class).getView();
        Integer flat = Command.PRESET_FLAT.getValue();                // both bases are sent back to rest
        // Waits until the last command each base received is the flat preset.
        runUntil(() -> flat.equals(base1.lastCommand()) && flat.equals(base2.lastCommand()));
        assertEquals(asList(1, 1), asList(frequency(base1.commands, flat), frequency(base2.commands, flat)));   // once
        // Checks every fragment in the manager, not only the top one, for a leftover loading
        // overlay.
        assertFalse(activity.getSupportFragmentManager().getFragments().stream().anyMatch(LoadingFragment.class::isInstance));
        // All three device rows show because a tracker, pump and base were all chosen.
        for (int row : new int[] {R.id.layout_sleep_tracker, R.id.layout_mattress_pump, R.id.layout_adjustable_base}) {
            assertEquals(View.VISIBLE, done.findViewById(row).getVisibility());
        }
        tap("Done");

        UserProfile profile = UserProfile.getInstance();
        assertEquals(standIn.device("SleepSense Pump").address, profile.getPumpAddress());
        assertEquals("Right", profile.getPumpSide());
        // Tracker 2, which was tapped, is saved, not Tracker 1.
        assertEquals(tracker2.address, profile.getTrackerAddress());
        assertEquals(base1.address, profile.getBaseAddress());
        assertEquals(height, String.valueOf(profile.getHeightInCm()));
        assertEquals(weight, String.valueOf(profile.getWeightInKg()));
        assertEquals("female", profile.getGender());
        assertEquals("40", profile.getAge());
        assertEquals(7f, profile.getSleepTarget(), 0);
        assertEquals(Integer.valueOf(2), profile.getNumberOfPeopleInBed());
        // The onboarding summary logged on completion must carry the chosen tracker's address and
        // the sleeper count.
        assertTrue(LogHelper.getRecentLogs().stream().anyMatch(line -> line.contains("onboarding {")
                && line.contains("tracker_address=" + tracker2.address) && line.contains("sleepers=2")));
        assertTrue(activity.isFinishing());
        // Done finishes onboarding and starts Home.
        assertTrue(next(activity) instanceof HomeActivity);

        // A later start lands on Home.
        assertTrue(next(Robolectric.buildActivity(SplashActivity.class).setup().get()) instanceof HomeActivity);
    }

    @Test
    public void firstStepsBackAndPermissionDenial() throws Exception {
        launch();
        waitFor(AppTourFragment.class);
        tap("I am ready");
        waitFor(StartOnboardingFragment.class);
        tap("Start setup");
        // A denial shows a toast and the app stays on the start page instead of moving on.
        answer(false);
        assertEquals(app.getString(R.string.permissions_denied_message), ShadowToast.getTextOfLatestToast());
        waitFor(StartOnboardingFragment.class);
        activity.onBackPressed();
        waitFor(AppTourFragment.class);
        // Back from the start page returns to the tour.
        activity.onBackPressed();                                    // Back at the first step leaves
        assertTrue(activity.isFinishing());
    }

    @Test
    public void classicSingleBedSkipsThePumpAndTakesTheOneBaseFound() throws Exception {
        // With Base 2 gone the scan finds exactly one base.
        standIn.remove(standIn.device("SleepSense Base 2"));
        toMattressPage();
        tap("Classic mattress, single");                             // no pump to look for
        waitFor(PickTrackerFragment.class);
        tap("Yes");
        waitFor(SyncTrackerOnboardingFragment.class);
        tap("Tracker 1");
        tap("Continue");
        waitFor(TrackerDescriptionOneFragment.class);
        // The singular title follows the single mattress line.
        assertEquals("Place the tracker", text(R.id.titleTextView));
        // The page's own back button goes back one step to the tracker list, where the tracker is
        // chosen again.
        assertTrue(page().getView().findViewById(R.id.backButton).performClick());   // one step back
        waitFor(SyncTrackerOnboardingFragment.class);
        tap("Tracker 1");
        tap("Continue");
        waitFor(TrackerDescriptionOneFragment.class);
        tap("Continue");
        waitFor(TrackerDescriptionTwoFragment.class);
        // The single bed gets "Lie down", where the double got "Lie down on your side".
        assertEquals("Lie down", text(R.id.titleTextView));
        tap("Continue");
        waitFor(TrackerSetupOneFragment.class);
        tap("Continue");
        waitFor(TrackerSetupTwoFragment.class);
        tap("Let's get to know you");
        waitFor(HeightFragment.class);
        // Skipping height leaves it null in the profile; weight is left at its default.
        tap("Skip");
        waitFor(WeightFragment.class);
        tap("Continue");
        waitFor(GenderFragment.class);
        // Skipping gender leaves it null.
        tap("Skip");
        waitFor(AgeTrackerFragment.class);
        tap("Continue");
        waitFor(SleepTargetFragment.class);
        tap("Continue");
        waitFor(SleeperCountFragment.class);
        // Continuing without picking stores one person in bed.
        tap("Continue");
        waitFor(PickBaseFragment.class);
        // A single bed gets the plain base question, not the split-base one.
        assertFalse(page() instanceof SplitBaseFragment);
        tap("Yes");                                                  // a classic line's one base is connected at once
        View done = waitFor(SetupCompletedFragment.class).getView();
        // No base sync steps run: the one base found is connected when Yes is tapped.
        assertTrue(standIn.device("SleepSense Base 1").connects > 0);
        assertEquals(View.VISIBLE, done.findViewById(R.id.layout_sleep_tracker).getVisibility());
        // The pump row is hidden because a classic mattress has no pump.
        assertEquals(View.GONE, done.findViewById(R.id.layout_mattress_pump).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.layout_adjustable_base).getVisibility());
        tap("Done");

        UserProfile profile = UserProfile.getInstance();
        assertEquals(standIn.device("SleepSense Tracker 1").address, profile.getTrackerAddress());
        assertNull(profile.getPumpAddress());
        assertEquals(standIn.device("SleepSense Base 1").address, profile.getBaseAddress());
        assertNull(profile.getHeightInCm());
        assertNull(profile.getGender());
        assertEquals(Integer.valueOf(1), profile.getNumberOfPeopleInBed());
        assertTrue(next(activity) instanceof HomeActivity);
    }

    @Test
    public void noPumpNoTrackerOverlaysWithTheirHelpPage() throws Exception {
        // With the pump and both trackers gone, both device searches fail and show their overlays.
        for (String gone : new String[] {"SleepSense Pump", "SleepSense Tracker 1", "SleepSense Tracker 2"}) {
            standIn.remove(standIn.device(gone));
        }
        toMattressPage();
        tap("Connected mattress, single");
        shown("Mattress not found");
        tap("Try again");                                            // closes the overlay
        assertNull(find(page().getView(), "Mattress not found"));
        tap("Connected mattress, single");
        // The overlay's Troubleshooting opens the pump help page in a web view.
        tap("Troubleshooting");
        waitFor(WebViewSettingsFragment.class);
        assertEquals(app.getString(R.string.pump_help_url),
                shadowOf((WebView) page().getView().findViewById(R.id.privacy_policy_webview)).getLastLoadedUrl());
        // Back from the help page returns to the mattress question.
        activity.onBackPressed();
        waitFor(PickMattressFragment.class);
        // Skipping the mattress step moves on to the tracker question.
        tap("Skip this step");
        waitFor(PickTrackerFragment.class);
        tap("Yes");
        shown("Tracker not found");
        tap("Skip this step");                                       // as No: the tracker steps are skipped
        waitFor(HeightFragment.class);
    }

    @Test
    public void noneOfTheseAfterAMattressNotFoundLeavesNoMattressLine() throws Exception {
        // Only the pump is gone, so the mattress search fails.
        standIn.remove(standIn.device("SleepSense Pump"));
        toMattressPage();
        tap("Connected mattress, double");
        shown("Mattress not found");
        tap("Try again");
        // Kept before the tap so its state can be read even if the top page changes.
        PickMattressFragment mattress = (PickMattressFragment) page();
        tap("None of these");
        // Choosing none after the failed search leaves no mattress line set.
        assertNull(mattress.getState().getMattressLine());
    }

    @Test
    public void debugPickerJumpsToABaseSearchThatFindsNoneAndEndsNotSure() throws Exception {
        // With both bases gone the base search from the debug picker finds nothing.
        standIn.remove(standIn.device("SleepSense Base 1"));
        standIn.remove(standIn.device("SleepSense Base 2"));
        shadowOf(app).grantPermissions(PERMISSIONS);
        launch();
        waitFor(AppTourFragment.class);
        // A new navigator on the activity's fragment manager shows the first step of a flow that
        // starts at the debug picker.
        new OnboardingNavigator(activity.getSupportFragmentManager(), new OnboardingFlow(DEBUG_PICKER)).showCurrentStep();
        waitFor(DebugPickerFragment.class);
        tap("Pick base");
        waitFor(PickBaseFragment.class);
        tap("Yes");
        shown("Base not found");
        tap("Troubleshooting");
        waitFor(WebViewSettingsFragment.class);
        assertEquals(app.getString(R.string.base_help_url),
                shadowOf((WebView) page().getView().findViewById(R.id.privacy_policy_webview)).getLastLoadedUrl());
        // Done on the help page returns to the base question.
        tap("Done");
        waitFor(PickBaseFragment.class);
        tap("Skip this step");
        waitFor(SetupNotCompletedFragment.class);                    // no device chosen
        tap("Continue");
        // Without any device, Continue sends the user back to splash and the profile still asks
        // for onboarding.
        assertTrue(next(activity) instanceof SplashActivity);
        assertTrue(UserProfile.getInstance().isOnboardingRequired());
    }

    private BluetoothDevice bt(int n) {
        // n must be a single digit 0 to 9 so the address keeps six two-digit groups.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:BE:84:00:00:0" + n);
    }

    /** Every step of the flow from its start, following Continue until the flow ends. */
    private static List<OnboardingStep> walk(Flow flow, OnboardingState state) {
        List<OnboardingStep> steps = new ArrayList<>();
        // Starts at flow.start() and feeds each step back into transition() with the same state;
        // the walk ends only when a step returns null.
        for (OnboardingStep step = flow.start(); step != null; step = flow.transition(step, state)) steps.add(step);
        return steps;
    }

    /**
     * A state in which every device was found: a connected double mattress, a pump, two trackers
     * with the first chosen, and two bases with the second chosen.
     */
    private OnboardingState everything() {
        OnboardingState state = new OnboardingState();
        state.setMattressLine(MattressLine.CONNECTED_DOUBLE);
        state.setSelectedPump(new StatusController(app, bt(1)));
        state.setTrackers(asList(new StreamingDevice(app, bt(2)), new StreamingDevice(app, bt(3))));
        state.setSelectedTracker(state.getTrackers().get(0));
        state.setBases(asList(new PresetController(app, bt(4)), new PresetController(app, bt(5))));
        state.setSelectedBase(state.getBases().get(1));
        return state;
    }

    @Test
    public void onboardingStepsFollowTheDevicesFound() {
        // With every device found the flow runs all 21 steps, from the tour through the split-base
        // question and base sync to ALL_DONE.
        assertEquals(asList(APP_TOUR, READY_TO_START, PICK_MATTRESS, PICK_PUMP_SIDE, PICK_TRACKER, SYNC_TRACKER, TRACKER_DESC_1,
                TRACKER_DESC_2, TRACKER_SETUP_1, TRACKER_SETUP_2, HEIGHT_SELECT, WEIGHT_SELECT, GENDER_SELECT, AGE_SELECT,
                SLEEP_TARGET_SELECT, NUMBER_USERS_SELECT, PICK_BASE_HAS_SPLIT, BASE_SYNC_DESC_1, BASE_SYNC_DESC_2,
                FIND_AND_SYNC_BASE, ALL_DONE), walk(new OnboardingFlow(), everything()));

        // Nothing found: no pump side, tracker or base sync steps, and a setup without devices is not complete.
        OnboardingState none = new OnboardingState();
        // With nothing found the pump side, tracker setup and base sync steps drop out, the base
        // question is the plain PICK_BASE, and the walk ends at NOT_SURE after 12 steps.
        assertEquals(asList(APP_TOUR, READY_TO_START, PICK_MATTRESS, PICK_TRACKER, HEIGHT_SELECT, WEIGHT_SELECT, GENDER_SELECT,
                AGE_SELECT, SLEEP_TARGET_SELECT, NUMBER_USERS_SELECT, PICK_BASE, NOT_SURE), walk(new OnboardingFlow(), none));

        // A single bed asks the plain base question; one base found, chosen on the way, ends the setup.
        OnboardingState single = everything();
        // Single mattress line, and only the first base kept in the list.
        single.setMattressLine(MattressLine.CLASSIC_SINGLE);
        single.setBases(single.getBases().subList(0, 1));
        OnboardingFlow router = new OnboardingFlow();
        assertEquals(PICK_BASE, router.transition(NUMBER_USERS_SELECT, single));
        assertEquals(ALL_DONE, router.transition(PICK_BASE, single));
        // PICK_TRACKER_AGAIN goes to SYNC_TRACKER because trackers were found.
        assertEquals(SYNC_TRACKER, router.transition(PICK_TRACKER_AGAIN, single));
        // The troubleshooting page has no next step in this flow.
        assertNull(router.transition(TROUBLESHOOT_WEBVIEW, single));

        // The debug picker jumps to the step its row put in the state; "go to dashboard" ends at ALL_DONE.
        OnboardingFlow debug = new OnboardingFlow(DEBUG_PICKER);
        assertEquals(DEBUG_PICKER, debug.start());
        none.setDebugScreen(PICK_TRACKER);
        // From the debug picker the flow moves to the step stored as the debug screen, here
        // PICK_TRACKER.
        assertEquals(PICK_TRACKER, debug.transition(DEBUG_PICKER, none));
        none.setDebugScreen(DEBUG_PICKER);
        // A debug screen equal to DEBUG_PICKER itself goes to ALL_DONE, as does a null state.
        assertEquals(ALL_DONE, debug.transition(DEBUG_PICKER, none));
        assertEquals(ALL_DONE, debug.transition(DEBUG_PICKER, null));
    }

    @Test
    public void deviceAndProfileFlows() {
        OnboardingState found = everything(), none = new OnboardingState();
        // Each device flow gives its device's steps: the pump side only when a pump was found,
        // tracker sync only when trackers were found.
        assertEquals(asList(PICK_MATTRESS, PICK_PUMP_SIDE), walk(new PumpFlow(), found));
        assertEquals(asList(PICK_MATTRESS), walk(new PumpFlow(), none));
        assertEquals(asList(PICK_TRACKER_AGAIN, SYNC_TRACKER), walk(new TrackerFlow(), found));
        assertEquals(asList(PICK_TRACKER_AGAIN), walk(new TrackerFlow(), none));
        // Two bases give the base sync steps after PICK_BASE; with one base left the flow stops at
        // PICK_BASE.
        assertEquals(asList(PICK_BASE, BASE_SYNC_DESC_1, BASE_SYNC_DESC_2, FIND_AND_SYNC_BASE), walk(new BaseFlow(), found));
        found.setBases(found.getBases().subList(0, 1));
        assertEquals(asList(PICK_BASE), walk(new BaseFlow(), found));
        // SingleStepFlow returns the listed steps in order and then ends.
        assertEquals(asList(AGE_SELECT), walk(new SingleStepFlow(new ArrayList<>(asList(AGE_SELECT))), none));
        assertEquals(asList(HEIGHT_SELECT, WEIGHT_SELECT), walk(new SingleStepFlow(new ArrayList<>(asList(HEIGHT_SELECT, WEIGHT_SELECT))), none));
    }
}
