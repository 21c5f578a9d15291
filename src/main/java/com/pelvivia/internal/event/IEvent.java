package com.pelvivia.internal.event;

/**
 * A recorded event.
 */
public interface IEvent {
    int getEventType();

    /**
     * Read through EventUtils.isEventValid, which also rejects null.
     */
    boolean isValid();
}
