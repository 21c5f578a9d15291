package com.pelvivia.internal.client.ability;

/**
 * Where a client keeps its events until they are committed.
 */
public interface IEventRecorder {
}
