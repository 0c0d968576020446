/*
 * Builds a byte array from single bytes and little-endian 32-bit ints, then appends a one-byte
 * checksum over everything added so far.
 */
package au.com.torrozo.sleepsense.d.checksum

class ChecksumBuilder {
    var bytes: ByteArray = byteArrayOf()
        private set

    fun appendByte(byte: Int): ChecksumBuilder {
        bytes += (byte and 0xFF).toByte()
        return this
    }

    fun appendInt(int: Int): ChecksumBuilder {
        bytes += (int and 0xFF).toByte()
        bytes += (int shr 8 and 0xFF).toByte()
        bytes += (int shr 16 and 0xFF).toByte()
        bytes += (int shr 24 and 0xFF).toByte()
        return this
    }

    fun appendChecksum(): ChecksumBuilder {
        var sum = 0
        for (byte in bytes) {
            sum += byte
        }
        // The bytes are summed as signed values, inverted, and only the low 8 bits are kept. For
        // example, bytes 0x01 and 0x02 give 0xFC.
        sum = sum.inv()
        return this.appendByte(sum)
    }

}
