package au.com.torrozo.sleepsense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits in tests without blocking the app. */
public final class MainLooper {

    private MainLooper() {}

    /**
     * Runs Robolectric's paused main looper alongside real time (scans and device answers take
     * real time on other threads) until done holds, for at most 30 seconds.
     */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
