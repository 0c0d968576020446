/*
 * Extracts advertised service UUIDs from raw BLE advertising data, which is a sequence of
 * length-type-value structures. The two helpers expand 16-bit and 32-bit ids onto the Bluetooth
 * base UUID.
 */
package au.com.torrozo.sleepsense.bluetooth;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class UuidParser {

    /**
     * Parses the advert data to look for the services the device is advertising
     */
    public static Set<UUID> parseUuids(byte[] advert) {

        Set<UUID> uuids = new HashSet<UUID>();

        if (advert == null) {
            return uuids;
        }

        int offset = 0;
        // Each structure's length byte counts the type byte plus the data; a zero length, or a
        // structure running past the array, ends parsing.
        while(offset < (advert.length - 2)) {
            int len=advert[offset++]&0xFF;
            if (len==0)
                break;
            if (offset + len > advert.length)
                break;
            int type = advert[offset++]&0xFF;
            switch (type) {
                case 0x02:
                case 0x03:
                    // For the type 0x03 structure 03 03 0D 18, len 3 reads bytes 0D and 18
                    // little-endian as 0x180D, leaving len at 1, which stops the loop.
                    while (len > 2) {
                        int uuid16=advert[offset++]&0xFF;
                        uuid16|=((advert[offset++]&0xFF)<<8);
                        len-=2;
                        uuids.add(uuidFromShort(uuid16));
                    }
                    break;
                case 0x04:
                case 0x05:
                    while (len > 1) {
                        byte uuid32[] = new byte[4];
                        // The bytes are stored reversed so that the most significant byte comes
                        // first for formatting.
                        for (int i = 3; i >= 0; i--) uuid32[i] = advert[offset++];
                        len-=4;
                        uuids.add(uuidFromBytes(uuid32));
                    }
                    break;
                case 0x06:
                case 0x07:
                    while (len > 1) {
                        java.nio.ByteBuffer uuid128 = java.nio.ByteBuffer.wrap(advert, offset, 16).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                        offset += 16;
                        len-= 16;
                        // Little-endian data stores the least significant half first, so that half
                        // is read before the most significant half.
                        long lsb = uuid128.getLong();
                        uuids.add(new UUID(uuid128.getLong(), lsb));
                    }
                    break;
                case 0x0D:
                    offset+=(len-1);
                    break;
                default:
                    offset+=(len-1);
                    break;
            }
        }

        return uuids;
    }

    public static UUID uuidFromShort(int uuid16) {
        // For example, 0x180D becomes 0000180d-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16));
    }

    public static UUID uuidFromBytes(byte[] uuid32) {
        return UUID.fromString(String.format("%02x%02x%02x%02x-0000-1000-8000-00805f9b34fb",
                uuid32[0], uuid32[1], uuid32[2], uuid32[3]));
    }
}
