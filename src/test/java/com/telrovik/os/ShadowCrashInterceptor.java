package com.telrovik.os;

import com.telrovik.os.crash.CrashInterceptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host side only: on a device CrashInterceptor's guard re-enters Looper.loop() on the main thread
 * for ever. Robolectric runs the main looper on the test's own thread, where that loop never hands
 * control back, so here the guard is not installed (the class is unchanged on a device).
 */
@Implements(CrashInterceptor.class)
public class ShadowCrashInterceptor {

    /**
     * Left empty, so no guard is ever installed here and the main looper is never re-entered.
     */
    @Implementation
    protected static void guardMainLooper() {
    }
}
