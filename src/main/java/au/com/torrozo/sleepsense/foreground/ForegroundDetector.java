/*
 * Tracks whether the app is in the foreground from activity lifecycle events and tells one
 * listener when that changes. A resume reports foreground at once. A pause schedules a check 500
 * ms later that reports background only if no activity resumed meanwhile, so moving between the
 * app's own activities raises no events. One instance is created at class load, and register hooks
 * it in.
 */
package au.com.torrozo.sleepsense.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        public void onForeground();
        public void onBackground();
    }

    private static ForegroundDetector instance;
    private ForegroundListener listener;
    /**
     * A Handler built with no Looper argument uses the looper of the thread that loads this class.
     */
    private Handler handler;
    private Runnable backgroundCheck;
    private boolean paused;
    private boolean inForeground;

    private ForegroundDetector() {
        handler = new Handler();
        paused = true;
        inForeground = false;
    }

    static {
        instance = new ForegroundDetector();
    }

    public static void register(Application application, ForegroundListener listener) {
        application.registerActivityLifecycleCallbacks(instance);
        // Only one listener is kept; a later call replaces it.
        instance.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasInForeground = inForeground;
        inForeground = true;

        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }

        // Checking wasInForeground stops a resume that arrives within the delay from reporting
        // foreground twice.
        if (!wasInForeground && listener != null) {
            listener.onForeground();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        // Cancelling the earlier check keeps at most one pending.
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }

        // Report background only if no activity resumes within the delay
        handler.postDelayed(backgroundCheck = new Runnable() {
            @Override public void run() {
                // If paused is false here, an activity resumed within the 500 ms, so the app never
                // left the foreground.
                if (inForeground && paused) {
                    inForeground = false;

                    if (listener != null) {
                        listener.onBackground();
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
