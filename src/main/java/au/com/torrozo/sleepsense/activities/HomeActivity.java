/*
 * Main screen that builds its pages once in onCreate: the dashboard first, firmness control when a
 * pump is paired, massage and position when a base is paired, and settings last, each with a tab
 * title. A FragmentPagerAdapter serves the pages from the pages and titles lists, which addPage
 * keeps in step, and the tab strip follows the pager. Back is first offered to the current page so
 * it can pop its own child fragment. The bottom bar can be hidden while a device flow runs.
 */
package au.com.torrozo.sleepsense.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.device.DeviceType;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.fragments.FirmnessControlFragment;
import au.com.torrozo.sleepsense.fragments.MassageControlFragment;
import au.com.torrozo.sleepsense.fragments.PositionControlFragment;
import au.com.torrozo.sleepsense.fragments.RxLifecycleFragment;
import au.com.torrozo.sleepsense.fragments.dashboard.DashboardPresenter;
import au.com.torrozo.sleepsense.fragments.settings.SettingsPresenter;
import au.com.torrozo.sleepsense.widgets.SimpleTabStrip;
import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * The app's main screen: pages for the dashboard, the bed controls of the paired devices and the
 * settings, with their tab strip in the bottom bar.
 */
public class HomeActivity extends BaseActivity {

    @BindView(R.id.homeFrameLayout) FrameLayout mHomeFrameLayout;
    @BindView(R.id.dashboard_view_pager) ViewPager mViewPager;
    @BindView(R.id.fragmentContainer) FrameLayout mViewPagerContainer;
    @BindView(R.id.dashboardBottomBar) RelativeLayout mDashboardBottomBar;
    @BindView(R.id.dashboard_simple_tab_strip) SimpleTabStrip mSimpleTabStrip;

    /**
     * pages and titles share indexes; addPage is the only place that appends to them, so both stay
     * the same length.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<Integer> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        addPage(new DashboardPresenter().getNavFragment(), R.string.home_tab_sleep);
        // Device checks run only here, so a newly paired device's tabs appear only after the
        // activity is created again.
        if (UserProfile.getInstance().hasDevice(DeviceType.PUMP)) {
            addPage(FirmnessControlFragment.newInstance(), R.string.home_tab_firmness);
        }
        if (UserProfile.getInstance().hasDevice(DeviceType.BASE)) {
            addPage(MassageControlFragment.newInstance(), R.string.home_tab_massage);
            addPage(PositionControlFragment.newInstance(), R.string.home_tab_position);
        }
        addPage(new SettingsPresenter().getNavFragment(), R.string.home_tab_settings);

        // getItem returns the instances built above rather than creating new ones.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are stored as resource ids and resolved when the strip asks, e.g.
                // position 0 gives the sleep tab title.
                return getString(titles.get(position));
            }
        });
        mSimpleTabStrip.setViewPager(mViewPager);
    }

    private void addPage(Fragment page, int titleResId) {
        pages.add(page);
        titles.add(titleResId);
    }

    /**
     * Hides the bottom bar while a device flow runs.
     */
    public void enterTrackingMode() {
        mDashboardBottomBar.setVisibility(View.GONE);
    }

    public void exitTrackingMode() {
        mDashboardBottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The current item indexes the same pages list the adapter serves.
        Fragment page = pages.get(mViewPager.getCurrentItem());
        // Only an RxLifecycleFragment can consume Back, and only when popChildFragment reports
        // that it popped a child; otherwise the activity handles Back as usual.
        if (!(page instanceof RxLifecycleFragment) || !((RxLifecycleFragment) page).popChildFragment()) {
            super.onBackPressed();
        }
    }
}
