/*
 * Compares byte arrays and reads unsigned little-endian integers from a buffer at a given offset.
 */
package au.com.torrozo.sleepsense.utils;

public class ByteUtils {

    /**
     * Two nulls count as equal and a single null as unequal. Otherwise the lengths must match and
     * every byte must match, stopping at the first difference.
     */
    public static boolean arraysEqual(byte[] arr1, byte[] arr2) {
        boolean result = false;
        if (arr1 == null && arr2 == null) {
            result = true;
        } else if (arr1 == null || arr2 == null) {
            result = false;
        } else if (arr1.length == arr2.length) {
            result = true;
            for (int i = 0; i < arr1.length; i++) {
                if (arr1[i] != arr2[i]) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    public static int readUnsignedByte(int offset, byte[] buffer) {
        // Masking with 0xFF turns a signed byte such as -1 into 255.
        return (buffer[offset] & 0xFF);
    }

    public static int readUint16LE(int offset, byte[] buffer) {
        // Reads the low byte first: 0x34 then 0x12 give 0x1234, which is 4660. offset + 1 must lie
        // within the buffer.
        return (buffer[offset] & 0xFF) + ((buffer[offset + 1] & 0xFF) << 8);
    }

    public static int readUint32LE(int offset, byte[] buffer) {
        // A fourth byte of 0x80 or more sets the int's sign bit, so the result comes back
        // negative.
        return (buffer[offset] & 0xFF) + ((buffer[offset + 1] & 0xFF) << 8) + ((buffer[offset + 2] & 0xFF) << 16) + ((buffer[offset + 3] & 0xFF) << 24);
    }
}
