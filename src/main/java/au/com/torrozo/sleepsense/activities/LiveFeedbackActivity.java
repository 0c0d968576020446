package au.com.torrozo.sleepsense.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.LiveFeedbackFragment;

public class LiveFeedbackActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // On recreation the fragment manager restores the fragment, so it is only added the first
        // time.
        if (savedInstanceState != null) return;
        getSupportFragmentManager().beginTransaction().add(R.id.test_layout_fragment, LiveFeedbackFragment.newInstance()).commit();
    }
}
