/*
 * Formats bytes as uppercase two-digit hex joined by a separator.
 */
package au.com.torrozo.sleepsense.utils;

public class HexUtils {

    public static String toHexString(byte[] bytes, String separator) {
        String result;
        if (bytes == null) {
            // A null array yields this marker text instead of throwing.
            result = "[NULL]";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                if (i != 0) sb.append(separator);
                // Negative bytes print unsigned: -1 gives FF, so {0x0A, -1} with ":" gives 0A:FF.
                sb.append(String.format("%02X", bytes[i]));
            }
            result = sb.toString();
        }
        return result;
    }
}
