/*
 * Packs an array of shorts into bytes, two per value.
 */
package com.lib.base.util;

public class ShortConverter {

    // little-endian: low byte first
    public static byte[] toByteArray(short[] values) {
        if (values == null) {
            return null;
        } else if (values.length == 0) {
            return new byte[0];
        } else {
            byte[] value_bytes = new byte[values.length * 2];
            int i = 0;

            for (short value : values) {
                value_bytes[i++] = (byte)(value & 255);
                // Masking after the shift keeps sign bits out: -1 gives 0xFF, 0xFF; 0x1234 gives
                // 0x34, 0x12.
                value_bytes[i++] = (byte)(value >> 8 & 255);
            }

            return value_bytes;
        }
    }
}
