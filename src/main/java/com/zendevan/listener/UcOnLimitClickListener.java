/*
 * The click target that UcOnLimitClickHelper calls after throttling.
 */
package com.zendevan.listener;

import android.view.View;

public interface UcOnLimitClickListener {
    void onClick(View v);
}
