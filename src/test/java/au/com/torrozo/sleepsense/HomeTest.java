/*
 * Checks, in Robolectric, that Home's pager pages follow the device addresses stored in the shared
 * UserProfile singleton, that taps on the tab strip switch pages, and that the bottom bar hides
 * while a device flow is open. start() is called twice, so the second Home is built after the pump
 * and base addresses have been saved and sees them. Each step idles the paused main looper so
 * posted work runs before the next assertion.
 */
package au.com.torrozo.sleepsense;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import au.com.torrozo.sleepsense.activities.HomeActivity;
import au.com.torrozo.sleepsense.activities.SplashActivity;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.navigation.TrackerConnectFragment;
import au.com.torrozo.sleepsense.widgets.SimpleTabStrip;
import standin.StandIn;

/** Home: its pages for the paired devices, the tab strip, and the bottom bar during a device flow. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Builds the splash screen, takes the intent it started and builds Home from it, so Home gets
     * whatever extras splash passed; the assertion fails if the profile sends splash anywhere but
     * Home.
     */
    private static HomeActivity start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The main looper is paused, so work Home posts while starting runs only during this 200
        // ms idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return home;
    }

    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        // Each title comes from the adapter in page order; getPageTitle returns a CharSequence,
        // hence toString, so the list compares against plain strings.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        return titles;
    }

    private static void tapTab(SimpleTabStrip strip, int tab, int tabs) {
        // Aims at the middle of one of equal-width tab columns: a 1000 px strip with tab 3 of 5
        // gives 1000 × 3.5 / 5 = 700. The y of 10 stays inside the strip.
        float x = strip.getWidth() * (tab + 0.5f) / tabs;
        // Down and up share one timestamp, so the strip sees an instant tap rather than a long
        // press or drag.
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        // Gives the pager time to settle on the chosen page before its current item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pagesFollowThePairedDevicesAndTheBarHidesDuringADeviceFlow() throws Exception {
        UserProfile profile = UserProfile.getInstance();
        // Only a sleep target is stored before the first start, and start() requires splash to
        // route to Home with the profile as it is here.
        profile.setSleepTarget(8);
        assertEquals(asList("Sleep", "Settings"), titles(start().findViewById(R.id.dashboard_view_pager)));

        // Addresses come from the named StandIn devices; with a pump and a base stored, the pager
        // gains the Firmness, Massage and Position pages.
        profile.setPumpAddress(StandIn.get().device("SleepSense Pump").address);
        profile.setBaseAddress(StandIn.get().device("SleepSense Base 1").address);
        HomeActivity home = start();
        ViewPager pager = home.findViewById(R.id.dashboard_view_pager);
        SimpleTabStrip strip = home.findViewById(R.id.dashboard_simple_tab_strip);
        assertEquals(asList("Sleep", "Firmness", "Massage", "Position", "Settings"), titles(pager));
        // Tab index 3 of 5 is "Position", so the pager must move to item 3.
        tapTab(strip, 3, 5);
        assertEquals(3, pager.getCurrentItem());
        tapTab(strip, 0, 5);
        assertEquals(0, pager.getCurrentItem());

        View bar = home.findViewById(R.id.dashboardBottomBar);
        // performClick returns true only when the button has a click listener.
        assertTrue(home.findViewById(R.id.setupButton).performClick());          // "Set up tracker" starts a device flow
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, bar.getVisibility());
        // The flow's fragment lives in the first page's child fragment manager, not the
        // activity's, so the check looks there for a resumed TrackerConnectFragment.
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof TrackerConnectFragment && f.isResumed()));
        home.onBackPressed();                                                     // the page pops the flow's step
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertFalse(home.isFinishing());
        home.onBackPressed();                                                     // nothing left to pop on the page
        assertTrue(home.isFinishing());
    }
}
