package au.com.torrozo.sleepsense;

import com.alvatia.sensor.SensorManager;

import java.lang.reflect.Field;

import standin.StandIn;

/**
 * The app's Application with the device stand-in installed first. Robolectric builds a new
 * Application per test in one class loader, so SensorManager's once-only instance is cleared.
 */
public class TestSleepSenseApplication extends SleepSenseApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = SensorManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        StandIn.install(this);
        super.onCreate();
    }
}
