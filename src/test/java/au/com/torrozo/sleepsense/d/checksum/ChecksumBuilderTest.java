package au.com.torrozo.sleepsense.d.checksum;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ChecksumBuilderTest {

    @Test
    public void intsAreLittleEndianAndChecksumIsInvertedSignedSum() {
        byte[] bytes = new ChecksumBuilder().appendByte(0x1FF).appendInt(0x12345678).appendChecksum().getBytes();
        // 0xFF is -1 as a signed byte: -1 + 0x78 + 0x56 + 0x34 + 0x12 = 0x113, inverted low byte 0xEC
        assertArrayEquals(new byte[] {(byte) 0xFF, 0x78, 0x56, 0x34, 0x12, (byte) 0xEC}, bytes);
        assertArrayEquals(new byte[] {1, 2, (byte) 0xFC}, new ChecksumBuilder().appendByte(1).appendByte(2).appendChecksum().getBytes());
    }
}
