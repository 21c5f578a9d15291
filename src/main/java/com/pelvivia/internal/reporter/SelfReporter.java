package com.pelvivia.internal.reporter;

import android.content.Context;

import com.pelvivia.util.WlbLogger;

/**
 * Reports on the SDK's own work; kept in the log.
 */
public class SelfReporter {

    public static void reportCommitRetry(Context context, long delayMillis) {
        // Uses info level, so it is only seen with debug on; the context is unused.
        WlbLogger.t("SelfReporter").i("commit retry after %d ms", delayMillis);
    }
}
