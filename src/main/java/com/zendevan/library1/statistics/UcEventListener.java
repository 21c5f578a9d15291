package com.zendevan.library1.statistics;

/**
 * The host's copy of each statistics event of the user centre.
 */
public interface UcEventListener {
    /**
     * Mind the order: column1 comes last here but first among EventBuilder's setters.
     */
    void onEvent(String pageName, String position, String eventId, String extra, String column1);
}
