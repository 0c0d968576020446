/*
 * Shows the ready-to-start screen that closes onboarding, with clicks wired through ButterKnife.
 * The ready button asks the hosting BaseActivity for permissions. When the callback runs,
 * onboarding continues only if hasRequiredPermissions reports true; otherwise the activity handles
 * the denial.
 */
package au.com.torrozo.sleepsense.ui.onboarding.appTour;

import android.os.Bundle;
import android.view.View;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.activities.BaseActivity;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener;
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class StartOnboardingFragment extends BaseOnboardingFragment {

    public StartOnboardingFragment(OnboardingNavigationListener listener) {
        super(listener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_ready_to_start;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(GradientTheme.TRACKER);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaches the two @OnClick methods below to their views, so it must run once the view
        // exists.
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.app_tour_buy_product_text)
    void onTvButtonClick() {
    }

    @OnClick(R.id.ready_to_start_button)
    public void requestPermission()
    {
        //attempting to start
        final BaseActivity activity = (BaseActivity) getActivity();

        // The permission check sits inside the Runnable handed to requestPermissions, so it
        // reflects the state at the moment the activity runs it.
        activity.requestPermissions(new Runnable() {
            @Override
            public void run() {
                if(activity!=null)
                {
                    if(activity.hasRequiredPermissions())
                    {
                        onContinue();
                    }
                    else{
                        activity.handlePermissionDenied();
                    }
                }
            }
        });

    }



}
