package com.galdetix.permissionsdk.listener;

import android.view.View;

/**
 * A click that passed the ThrottledClickListener's interval.
 */
public interface OnLimitClickListener {
    /**
     * Clicks inside the throttle interval never reach this.
     */
    void onClick(View v);
}
