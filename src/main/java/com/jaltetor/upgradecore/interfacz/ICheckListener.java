package com.jaltetor.upgradecore.interfacz;

/**
 * Told when an update check is over.
 */
public interface ICheckListener {
    /**
     * No result is passed; the listener only learns that the check is over.
     */
    void onFinish();
}
