package au.com.torrozo.sleepsense.bluetooth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import au.com.torrozo.sleepsense.device.control.PresetController;
import au.com.torrozo.sleepsense.device.stream.StreamingDevice;
import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Finds the product's bed bases and trackers nearby, strongest signal first.
 */
public class SleepSenseDeviceService {

    private static SleepSenseDeviceService instance;

    private final Context context;

    private SleepSenseDeviceService(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new SleepSenseDeviceService(context.getApplicationContext());
    }

    public static SleepSenseDeviceService getInstance() {
        return instance;
    }

    public Single<List<PresetController>> scanDevices() {
        return BleScanner.scanAllDevices().map(new Function<List<BleScanner.ScannedDevice>, List<PresetController>>() {
            @Override
            public List<PresetController> apply(List<BleScanner.ScannedDevice> devices) {
                List<PresetController> bases = new ArrayList<>();
                for (BleScanner.ScannedDevice device : devices) {
                    if (DeviceFilter.INSTANCE.isBase(device)) {
                        bases.add(new PresetController(context, device.getDevice()));
                    }
                }
                return bases;
            }
        });
    }

    public Single<List<StreamingDevice>> getTrackerDevices() {
        return BleScanner.scanAllDevices().map(new Function<List<BleScanner.ScannedDevice>, List<StreamingDevice>>() {
            @Override
            public List<StreamingDevice> apply(List<BleScanner.ScannedDevice> devices) {
                List<StreamingDevice> trackers = new ArrayList<>();
                for (BleScanner.ScannedDevice device : devices) {
                    if (DeviceFilter.INSTANCE.isTracker(device)) {
                        trackers.add(new StreamingDevice(context, device.getDevice()));
                    }
                }
                return trackers;
            }
        });
    }
}
