/*
 * Base for the app's screens. It checks and requests fine location and, from Android 12, the
 * Bluetooth scan and connect permissions, keeping one pending callback that runs when the user
 * answers. It can also push a sleep's score breakdown fragment over the whole content. The
 * callback runs whether or not the permissions were granted, so callers re-check
 * hasRequiredPermissions and may call handlePermissionDenied.
 */
package au.com.torrozo.sleepsense.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.SleepScoreBreakdownFragment;

/**
 * Activity that can ask for the Bluetooth and location permissions the devices need, and show a
 * sleep's score breakdown over its content.
 */
public class BaseActivity extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST = 1;

    private Runnable permissionResult;

    /**
     * From Android 12 (S), Bluetooth scan and connect are runtime permissions too; earlier levels
     * ask only for fine location.
     */
    private static String[] requiredPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * True only when every permission in the list is granted; a single missing one is enough to
     * make requestPermissions ask again.
     */
    public boolean hasRequiredPermissions() {
        for (String permission : requiredPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the missing permissions; onResult runs once the user has answered, or at once when
     * nothing is missing.
     */
    public void requestPermissions(Runnable onResult) {
        if (hasRequiredPermissions()) {
            onResult.run();
        } else {
            // Only one callback is kept, so a second request made before the answer replaces the
            // first.
            permissionResult = onResult;
            ActivityCompat.requestPermissions(this, requiredPermissions(), PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The field is cleared before running, so a repeated or foreign result cannot run it
        // twice; the grant results themselves are not inspected here.
        if (requestCode == PERMISSIONS_REQUEST && permissionResult != null) {
            Runnable onResult = permissionResult;
            permissionResult = null;
            onResult.run();
        }
    }

    public void handlePermissionDenied() {
        Toast.makeText(this, R.string.permissions_denied_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Added over android.R.id.content and put on the back stack, so Back removes the breakdown and
     * shows the screen below again.
     */
    public void showSleepScoreBreakdown(int sleepId) {
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SleepScoreBreakdownFragment.newInstance(sleepId))
                .addToBackStack(null)
                .commit();
    }
}
