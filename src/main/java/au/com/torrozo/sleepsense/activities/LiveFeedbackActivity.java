package au.com.torrozo.sleepsense.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.PumpTestFragment;

public class LiveFeedbackActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // A new PumpTestFragment is built on every onCreate, including when savedInstanceState is
        // non-null.
        this.e().a().a(R.id.test_layout_fragment, PumpTestFragment.newInstance()).b();
    }
}
