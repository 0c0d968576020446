package au.com.torrozo.sleepsense.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.BaseTestFragment;
import au.com.torrozo.sleepsense.fragments.PumpTestFragment;
import au.com.torrozo.sleepsense.fragments.TestingFragment;

public class TestActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test);

    // R.id.test_layout_fragment must exist in activity_test, or the fragment has no container to
    // attach to. On recreation the fragment manager restores the fragments itself.
    if (savedInstanceState != null) return;
    getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.test_layout_fragment, PumpTestFragment.newInstance())
        .add(R.id.test_layout_base, new BaseTestFragment())
        .add(R.id.test_layout_socket, new TestingFragment())
        .commit();
  }


}
