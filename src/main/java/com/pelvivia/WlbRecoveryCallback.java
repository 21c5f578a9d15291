package com.pelvivia;

/**
 * Called by the crash-recovery screen once the app's data is wiped.
 */
public interface WlbRecoveryCallback {
    /**
     * WlbConfigure.getRecoveryCallback returns null, so none is reached through it.
     */
    void onReset();
}
