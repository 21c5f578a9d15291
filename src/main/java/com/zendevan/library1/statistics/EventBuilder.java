/*
 * Each setter returns the builder, so one chain of calls ends with send().
 */
package com.zendevan.library1.statistics;

public interface EventBuilder {
    EventBuilder setColumn1(String value);

    EventBuilder setPosition(String value);

    EventBuilder setEventId(String value);

    EventBuilder setExtra(String value);

    void send();
}
