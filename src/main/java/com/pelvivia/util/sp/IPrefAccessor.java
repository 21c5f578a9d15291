/*
 * Reads and writes long values by key, with a default returned on a missing key.
 */
package com.pelvivia.util.sp;

public interface IPrefAccessor {
    long getLong(String key, long defaultValue);

    void putLong(String key, long value);
}
