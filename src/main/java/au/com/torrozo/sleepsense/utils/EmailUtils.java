/*
 * Null or empty input fails; otherwise Android's EMAIL_ADDRESS pattern must match the whole text.
 */
package au.com.torrozo.sleepsense.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailUtils {
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
