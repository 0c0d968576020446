/*
 * Hosts the settings screens as child fragments and routes back presses through them. Once its
 * view exists, it asks the Navigator to show the current step. popChildFragment lets the topmost
 * child consume back first, then falls back to navigator.reset() while more than one child entry
 * is on the back stack.
 */
package au.com.torrozo.sleepsense.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.RxLifecycleFragment;
import au.com.torrozo.sleepsense.navigation.Navigator;
import au.com.torrozo.sleepsense.utils.FragmentExtensionsKt;

public class SettingsContainerFragment extends RxLifecycleFragment {

    private Navigator navigator;

    public static SettingsContainerFragment newInstance(Navigator navigator) {
        SettingsContainerFragment fragment = new SettingsContainerFragment();
        fragment.navigator = navigator;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_base, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A container the system recreated has no navigator; its child fragments are restored.
        if (navigator != null)
            navigator.showCurrentStep();
    }

    @Override
    public boolean popChildFragment() {
        // Back is offered to the topmost child first so a nested container can pop its own stack.
        // Returning false lets the caller handle back itself, for example when no navigator is
        // present or only one entry is left.
        Fragment topChildFragment = FragmentExtensionsKt.getTopFragment(getChildFragmentManager());
        if (topChildFragment != null
                && topChildFragment instanceof RxLifecycleFragment
                && ((RxLifecycleFragment) topChildFragment).popChildFragment()) {
            return true;
        } else if (navigator != null && getChildFragmentManager().getBackStackEntryCount() > 1) {
            navigator.reset();
            return true;
        }
        return false;
    }
}
