package com.facebook.codec.varint;

/**
 * Utility class for formatting byte arrays that encode sets of integers compactly
 * using differentials, varint codes and bitmaps.
 */
public class VarintSetFormatter {

    /**
     * Returns "" for null or empty input. Otherwise it returns a bracketed, comma-separated list
     * of quoted entries, such as ["5:0:2:8","9"].
     */
    public static String format(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        // Format each entry as "<base>:<bit>:<bit>..." where <base> is a
        // differentially encoded varint followed by the positions of the set bitmap bits.
        int value[] = new int[1];
        int idx = 0;
        int prev = 0;

        StringBuilder formatted = new StringBuilder("[");
        while (idx < bytes.length) {
        	// Each entry starts with a delta from the previous entry's value, so values
        	// accumulate. For example, deltas 5 and 4 give 5 and 9. Input that ends mid-entry
        	// throws ArrayIndexOutOfBoundsException.
        	idx = readVarint(bytes, idx, value);
        	prev += value[0];
        	int base = 0;

        	formatted.append('"').append(prev).append(':');

        	while (true) {
        		// The low 7 bits mark positions base*7+i, and the high bit means another bitmap
        		// byte follows. For example, 0x85 then 0x02 gives positions 0, 2 and 8.
        		int bitmap = bytes[idx++];
        		for (int i = 0; i <= 6; ++i) {
        			if ((bitmap & (1 << i)) != 0) {
        				formatted.append(base * 7 + i).append(':');
        			}
        		}

        		++base;
        		if ((bitmap & 0x80) == 0) {
        			break;
        		}
        	}

        	// Replaces the trailing ':'. If no bit was set, this drops the ':' after the value.
        	formatted.deleteCharAt(formatted.length() - 1).append('"').append(',');
        }
        // Replaces the last ',', which is always present because the input is non-empty.
        formatted.deleteCharAt(formatted.length() - 1).append(']');

        return formatted.toString();
    }

    /**
     * Helper method to read a varint code starting at offset in buffer.
     * Returns the offset for the next code to be read, and decodes the
     * varint code into value.
     */
    private static int readVarint(byte[] buffer, int offset, int[] value) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 7) {
        	byte b = buffer[offset++];
        	result |= (b & 0x7f) << shift;
        	if ((b & 0x80) == 0) {
        		// The fifth byte may add only 3 bits, so decoded values stay within 0..2^31-1.
        		if (shift == 28 && (b & 0x7f) > 7) {
        			throw new IllegalStateException("malformed varint");
        		}
        		value[0] = result;
        		return offset;
        	}
        }
        // Reached only when the fifth byte still has its continuation bit set.
        throw new IllegalStateException("malformed varint");
    }
}
