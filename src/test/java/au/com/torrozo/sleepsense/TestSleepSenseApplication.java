package au.com.torrozo.sleepsense;

import com.alvatia.sensor.SensorManager;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import io.reactivex.schedulers.Schedulers;

import standin.StandIn;

/**
 * The app's Application with the device stand-in installed first. Robolectric builds a new
 * Application per test in one class loader, so SensorManager's once-only instance is cleared,
 * and Rx's schedulers are restarted after each test, so that no device's idle ticker left from
 * one test calls into Bluetooth while the next test sets up.
 */
public class TestSleepSenseApplication extends SleepSenseApplication implements TestLifecycleApplication {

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

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Schedulers.shutdown();
        Schedulers.start();
    }
}
