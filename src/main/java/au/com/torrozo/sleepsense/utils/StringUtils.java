/*
 * Small string helpers: a null-or-empty test and int-to-text conversion.
 */
package au.com.torrozo.sleepsense.utils;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && !"".equals(str);
    }

    public static String intToString(int i) {
        return "" + i;
    }
}
