/*
 * Common base for settings screens. After the view is bound, it shows the title stored in
 * titleResId and makes the optional back button call the activity's onBackPressed.
 */
package au.com.torrozo.sleepsense.fragments.settings.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.RxLifecycleFragment;

import butterknife.BindView;

public class BaseSettingsFragment extends RxLifecycleFragment {

    @BindView(R.id.titleTextView)
    protected TextView mTitleTextView;

    @BindView(R.id.backButton)
    protected ImageButton mBackButton;

    /**
     * Set by subclasses before the view is created. A value of 0 means no title is applied and the
     * layout's own text stays.
     */
    protected int titleResId;

    public BaseSettingsFragment() {}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (titleResId != 0) {
            mTitleTextView.setText(titleResId);
        }
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity can be gone if a click arrives after the fragment detaches.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }
}
