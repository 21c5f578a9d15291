/*
 * Tells whether a server process-data model asks for nothing, judged by four string fields.
 */
package com.zendevan.common;

import android.text.TextUtils;

import com.zendevan.library1.model.ProcessDataV4Model;

public class ProcessDataUtils {
    /**
     * True when the server asked for no step.
     */
    public static boolean isEmpty(ProcessDataV4Model data) {
        // A null model counts as empty; any one non-empty field among isPop, step, skip and
        // subType makes it non-empty.
        return data == null || (TextUtils.isEmpty(data.isPop) && TextUtils.isEmpty(data.step)
                && TextUtils.isEmpty(data.skip) && TextUtils.isEmpty(data.subType));
    }
}
