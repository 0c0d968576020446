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
     * The layout id is kept only in a field, not in arguments, so a fragment created through the
     * no-arg constructor starts with 0.
     */
    public static AppTourPageFragment newInstance(int layoutResId) {
        AppTourPageFragment fragment = new AppTourPageFragment();
        fragment.layoutResId = layoutResId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Zero means no layout was given, so the mattress page is used.
        if (layoutResId == 0) {
            layoutResId = R.layout.item_app_tour_mattress;
        }
        return inflater.inflate(layoutResId, container, false);
    }

}
