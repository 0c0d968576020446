/*
 * Keeps a static handle to the running application and, when the process starts, initialises
 * logging, the user profile, fonts, the sleep store, the sensor layer, Bluetooth and its scanner,
 * and the device service, in that order. It then registers itself for foreground changes. Other
 * code reaches these parts through their own static accessors, so they are set up before any
 * activity is created.
 */
package au.com.torrozo.sleepsense;

import android.app.Application;

import com.alvatia.sensor.SensorManager;

import au.com.torrozo.sleepsense.bluetooth.BleManager;
import au.com.torrozo.sleepsense.bluetooth.BleScanner;
import au.com.torrozo.sleepsense.bluetooth.SleepSenseDeviceService;
import au.com.torrozo.sleepsense.foreground.FontLoader;
import au.com.torrozo.sleepsense.foreground.ForegroundDetector;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.logging.LogHelper;

/**
 * Sets up the app-wide singletons the rest of the code reads as ready.
 */
public class SleepSenseApplication extends Application implements ForegroundDetector.ForegroundListener
{
    private static SleepSenseApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static SleepSenseApplication instance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned before the init calls, so code they run can already reach instance().
        instance = this;
        LogHelper.init(this);
        UserProfile.init(this);
        FontLoader.init(this);
        SleepRepository.init(this);
        SensorManager.init(this);
        BleManager.initialize(this);
        BleScanner.start(this);
        SleepSenseDeviceService.init(this);
        // Passed as both the context and the listener; onForeground and onBackground only log the
        // change.
        ForegroundDetector.register(this, this);
    }

    @Override
    public void onForeground()
    {
        LogHelper.logInfo("App in foreground");
    }

    @Override
    public void onBackground()
    {
        LogHelper.logInfo("App in background");
    }
}
