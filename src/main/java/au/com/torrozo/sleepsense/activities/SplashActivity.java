/*
 * Sends the user to onboarding or the home screen at launch, depending on whether the user profile
 * still needs onboarding. It shows no content of its own.
 */
package au.com.torrozo.sleepsense.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.ui.onboarding.MainOnboardingActivity;

public class SplashActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (UserProfile.getInstance().isOnboardingRequired()) {
      startOnboardingActivity();
    } else {
      startHomeActivity();
    }
  }

  private void startHomeActivity() {
    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    // The splash screen finishes after starting the next screen, so Back does not return to it.
    finish();
  }

  private void startOnboardingActivity() {
    Intent intent = new Intent(SplashActivity.this, MainOnboardingActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }
}
