package com.pelvivia.internal.event;

/**
 * Base of the event types.
 */
public abstract class AbstractEvent implements IEvent {
}
