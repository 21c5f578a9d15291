/*
 * Treats a null event as invalid; otherwise asks the event itself.
 */
package com.pelvivia.internal.event;

public class EventUtils {

    public static boolean isEventValid(IEvent event) {
        return event != null && event.isValid();
    }
}
