/*
 * Shows one static page of the app tour by inflating the layout id passed to newInstance.
 */
package au.com.torrozo.sleepsense.ui.onboarding.appTour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.RxLifecycleFragment;

public class AppTourPageFragment extends RxLifecycleFragment {

    private int layoutResId;

    /**
     * The layout id is kept in the arguments, so a page the system recreates shows the same layout.
     */
    public static AppTourPageFragment newInstance(int layoutResId) {
        AppTourPageFragment fragment = new AppTourPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("layoutResId", layoutResId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments, or a stored id of 0 as with a page built by the no-argument
        // constructor, fall back to the mattress layout.
        layoutResId = getArguments() == null ? 0 : getArguments().getInt("layoutResId");
        if (layoutResId == 0) {
            layoutResId = R.layout.item_app_tour_mattress;
        }
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(layoutResId, container, false);
    }

}
