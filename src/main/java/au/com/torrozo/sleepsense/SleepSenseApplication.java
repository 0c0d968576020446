package au.com.torrozo.sleepsense;

import android.app.Application;

import com.alvatia.sensor.SensorManager;

import au.com.torrozo.sleepsense.logging.LogHelper;

/**
 * Sets up the app-wide singletons the rest of the code reads as ready.
 */
public class SleepSenseApplication extends Application
{
    private static SleepSenseApplication instance;

    public static SleepSenseApplication instance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        LogHelper.init(this);
        SensorManager.init(this);
    }
}
