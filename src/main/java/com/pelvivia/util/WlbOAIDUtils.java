package com.pelvivia.util;

/**
 * The OAID comes from the phone maker's id service, which is not here: there is none.
 */
public class WlbOAIDUtils {

    public static String getOaid() {
        // Always null; callers must cope with no OAID.
        return null;
    }
}
