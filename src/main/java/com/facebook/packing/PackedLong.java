package com.facebook.packing;

import com.facebook.infer.annotation.Nullsafe;

/**
 * This class provides methods for packing and unpacking indices stored in a long.
 *
 * A long is bit-packed when bit 62 is set; its 32 bit payload then sits above
 * the lowest 16 bits and splits into an upper and a 12 bit lower part.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PackedLong {
    public static int blockIndex(long packedIndex) {
        // This check runs only with assertions enabled.
        assert isPacked(packedIndex);
        return upperBits(payloadBits(packedIndex));
    }

    public static int lowerBits(long packedIndex) {
        if (isPacked(packedIndex)) {
            return lowerBitsOf(payloadBits(packedIndex));
        }
        // An unpacked long keeps a 16 bit value in bits 16 to 31.
        return (int)((packedIndex >>> 16) & 0xFFFFL);
    }

    /**
     * helper method.  given a packed long return the 32 bit sub-index
     */
    public static int payloadBits(long packedIndex) {
        assert isPacked(packedIndex);
        // The payload is bits 16 to 47 of the long.
        return (int) (packedIndex >>> 16 & 0xFFFFFFFFL);
    }

    /**
     * Returns the bits of the payload above the lower 12 bits.
     */
    public static int upperBits(int i) {
        // For example, payload 0x12345 gives upper 0x12 and lower 0x345.
        return i >>> 12;
    }

    /**
     * Returns the lower 12 bits of the payload.
     */
    public static int lowerBitsOf(int i) {
        return i & 0xFFF;
    }

    /** True iff bit 62 marks this long as bit-packed.
      */
    public static boolean isPacked(long index) {
        // Only bit 62 is tested, and every other bit is ignored.
        return ((index >>> 62) & 1) == 1;
    }
}
