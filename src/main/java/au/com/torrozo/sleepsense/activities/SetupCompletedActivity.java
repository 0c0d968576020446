/*
 * Shows the setup-completed screen, and when its continue button is tapped it only displays a
 * short toast. ButterKnife.bind must follow setContentView because it looks the button up in the
 * inflated layout.
 */
package au.com.torrozo.sleepsense.activities;

import android.os.Bundle;
import android.widget.Toast;

import au.com.torrozo.sleepsense.R;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class SetupCompletedActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_completed);

        ButterKnife.bind(this);
    }

    @OnClick(R.id.button_setup_completed_continue)
    void continueButtonClicked() {
        Toast.makeText(this, "Set up is completed. Congratulations!", Toast.LENGTH_SHORT).show();
    }
}
