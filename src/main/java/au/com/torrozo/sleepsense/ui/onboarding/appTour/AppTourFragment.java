/*
 * Runs the onboarding app tour: a ViewPager of five AppTourPageFragment pages, each inflating one
 * tour layout, above an AppTourIndicator row of dots. onViewCreated builds the adapter and the
 * indicator, sizing the dots from the adapter's count. It then registers this fragment as the page
 * listener, so each selected page highlights its dot. The ready button hands control back through
 * onContinue from BaseOnboardingFragment.
 */
package au.com.torrozo.sleepsense.ui.onboarding.appTour;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.ui.onboarding.fragments.OnboardingNavigationListener;
import au.com.torrozo.sleepsense.ui.onboarding.page.BaseOnboardingFragment;

public class AppTourFragment extends BaseOnboardingFragment implements ViewPager.OnPageChangeListener{

    AppTourPagerAdapter adapter;
    ViewPager pager;
    AppTourIndicator indicator;

    /**
     * Maps pager positions 0 to 4 to the tour layouts in order: mattress, base, tracker, monitor,
     * improve.
     */
    private class AppTourPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public AppTourPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int i) {
            android.support.v4.app.Fragment fragment;

            switch (i) {
                case 0:
                    fragment = AppTourPageFragment.newInstance(R.layout.item_app_tour_mattress);
                    break;
                case 1:
                    fragment = AppTourPageFragment.newInstance(R.layout.item_app_tour_base);
                    break;
                case 2:
                    fragment = AppTourPageFragment.newInstance(R.layout.item_app_tour_tracker);
                    break;
                case 3:
                    fragment = AppTourPageFragment.newInstance(R.layout.item_app_tour_monitor);
                    break;
                case 4:
                    fragment = AppTourPageFragment.newInstance(R.layout.item_app_tour_improve);
                    break;
                // Any position outside 0 to 4 gets a page with no arguments, which
                // AppTourPageFragment shows with the mattress layout.
                default:
                    fragment = new AppTourPageFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem, since the indicator also takes its dot
            // count from here.
            return 5;
        }
    }

    public AppTourFragment(OnboardingNavigationListener listener) {
        super(listener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_app_tour_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the TRACKER gradient theme, the same one StartOnboardingFragment uses.
        setTheme(GradientTheme.TRACKER);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);
        setupReadyButton(view);

        // Must run after setupViews, because the indicator has no dots until setup adds them. It
        // marks the first dot to match the pager's starting position 0.
        indicator.setSelectedIndex(0);
    }

    private void setupViews(View view) {

        pager = view.findViewById(R.id.app_tour_pager);
        // Child pages are held by the activity's support fragment manager rather than by this
        // fragment's child manager.
        adapter = new AppTourPagerAdapter(getActivity().getSupportFragmentManager());

        indicator = view.findViewById(R.id.indicator);
        // The dot count comes from the adapter, so changing getCount keeps the pages and dots in
        // step.
        indicator.setup(
                R.drawable.img_page_unselected,
                R.drawable.img_page_selected,
                adapter.getCount()
        );

        pager.setAdapter(adapter);
        // Routes page changes to onPageSelected below; the other two listener methods are left
        // empty.
        pager.addOnPageChangeListener(this);

    }

    private void setupReadyButton(View view) {
        Button readyButton = view.findViewById(R.id.ready_to_start_button);
        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the tour through the base class's navigation path.
                onContinue();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Highlights the dot at the position, which must stay below the adapter's count of 5.
     */
    @Override
    public void onPageSelected(int position) {
        indicator.setSelectedIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
