/*
 * Shows the device settings screen: one row each for pump, base and tracker, then a reset row,
 * with button clicks sent to a SettingsActions listener. onViewCreated builds the adapter and
 * starts a Bluetooth scan for the three addresses stored in UserProfile. Each scan result writes a
 * signal value into rssiByType and rebuilds the whole list. onResume rebuilds it too, so last-seen
 * times are read again from UserProfile each time the screen returns.
 */
package au.com.torrozo.sleepsense.fragments.settings.myDevices;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.bluetooth.BleScanner;
import au.com.torrozo.sleepsense.device.DeviceType;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.logging.LogHelper;
import au.com.torrozo.sleepsense.fragments.settings.base.BaseSettingsFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

public class MyDeviceSettingsFragment extends BaseSettingsFragment {

    /**
     * Set only through newInstance. A fragment built any other way keeps it null and ignores
     * clicks and confirm.
     */
    private SettingsActions listener;

    public static MyDeviceSettingsFragment newInstance(SettingsActions listener) {
        MyDeviceSettingsFragment fragment = new MyDeviceSettingsFragment();
        fragment.listener = listener;
        return fragment;
    }

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private MyDevicesSettingsAdapter adapter;

    // Signal strength per device, keyed by the device type's name resource.
    private SparseArray<Float> rssiByType = new SparseArray<>();

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_my_devices, container, false);
        // Fills mRecyclerView and the base class views through the generated binding. These must
        // be set before onViewCreated uses them.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleTextView.setText(R.string.settings_device_title);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must exist before setListener and before onResume calls updateDeviceList.
        adapter = new MyDevicesSettingsAdapter(getContext());
        mRecyclerView.setAdapter(adapter);

        // typeRes is the clicked item's getTypeRes(): a device type's name resource, or the reset button
        // string for the reset row. Clicks are dropped while listener is null.
        adapter.setListener(new MyDevicesSettingsAdapter.OnActionListener() {
            @Override
            public void onActionClick(int typeRes) {
                if(listener != null) {
                    switch (typeRes) {
                        case R.string.pump_name:
                            listener.onPumpSelected();
                            break;
                        case R.string.base_name:
                            listener.onBaseSelected();
                            break;
                        case R.string.tracker_name:
                            listener.onTrackerSelected();
                            break;
                        case R.string.settings_reset_all_devices_button:
                            listener.onResetAllSelected();
                            break;
                    }
                }
            }
        });

        // Runs once per view creation, so a new scan starts only when the view is rebuilt.
        loadRssi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume always follows onViewCreated, so the adapter is already set here.
        updateDeviceList();
    }

    private void updateDeviceList() {

        // Builds a new list on each call, always in the order pump, base, tracker, reset. Each
        // device row takes its current rssi from rssiByType and its last-seen time from
        // UserProfile.
        adapter.setItems(Arrays.asList(
                createDeviceItem(DeviceType.PUMP),
                createDeviceItem(DeviceType.BASE),
                createDeviceItem(DeviceType.TRACKER),
                new ResetButtonItem()
        ));
    }

    private void loadRssi() {
        // Uses the base class's bindToLifecycle to tie the subscription to the fragment. Results
        // are moved to the main thread because updateDeviceList changes the adapter.
        BleScanner.scanForAddresses(Arrays.asList(
                UserProfile.getInstance().getPumpAddress(),
                UserProfile.getInstance().getBaseAddress(),
                UserProfile.getInstance().getTrackerAddress()
        ))
                .compose(bindToLifecycle())

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BleScanner.ScannedDevice>>() {
                    @Override
                    public void accept(List<BleScanner.ScannedDevice> scannedDevices) {

                        // Each address is checked against pump first, then base, then tracker, and
                        // only the first match is stored. For example, a pump read at -45 is
                        // stored as -45f, and its row then shows "Medium" and stops the searching
                        // animation.
                        for(BleScanner.ScannedDevice device: scannedDevices) {
                            if(device.getDevice().getAddress().equals(UserProfile.getInstance().getPumpAddress())) {
                                rssiByType.put(DeviceType.PUMP.getNameResId(), (float) device.getRssi());
                            }
                            else if(device.getDevice().getAddress().equals(UserProfile.getInstance().getBaseAddress())) {
                                rssiByType.put(DeviceType.BASE.getNameResId(), (float) device.getRssi());
                            }
                            else if(device.getDevice().getAddress().equals(UserProfile.getInstance().getTrackerAddress())) {
                                rssiByType.put(DeviceType.TRACKER.getNameResId(), (float) device.getRssi());
                            }
                            // Runs once per scanned device, even for a device that matched no
                            // stored address.
                            updateDeviceList();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On error the failure is only logged, so values never received stay null
                        // and those rows keep searching.
                        LogHelper.logVerbose("Error when reading Rssis: " + throwable);
                    }
                });
    }

    private DeviceItem createDeviceItem(DeviceType type) {
        // A type with no reading yet gets a null rssi from the SparseArray.
        return new DeviceItem(type, rssiByType.get(type.getNameResId()), UserProfile.getInstance().getLastSeen(type));
    }

    @Override
    public boolean popChildFragment() {
        // The parent receives onConfirm only when the base class reports that a child was popped.
        boolean result = super.popChildFragment();
        if(result && listener != null) {
            // onConfirm is sent only when the base class reports true, and while a listener is set.
            listener.onConfirm();
        }
        return result;
    }

    public interface SettingsActions {
        void onConfirm();
        void onPumpSelected();
        void onBaseSelected();
        void onTrackerSelected();
        void onResetAllSelected();
    }


}
