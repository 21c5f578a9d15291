/*
 * Process event record holding pid, process name, session id, time, channel and version, plus
 * either a today-report flag or a duration depending on which factory built it. Both factories
 * return null instead of an object when the session id is empty or pid or time is zero, and the
 * duration factory also rejects a zero duration. isValid repeats only the shared checks.
 */
package com.pelvivia.internal.event;

import com.pelvivia.util.WlbTextUtils;

public class EventProcessData extends AbstractEvent {
    long pid;
    String pName;
    String pSessionId;
    long time;
    String channel;
    String version;

    boolean isTodayReport;
    long duration;

    int eventType;

    public static EventProcessData create(long pid, String pName,
            String pSessionId, long time, String channel, String version,
            boolean isTodayReport, int eventType) {

        // For example, a pid of 0 or an empty session id returns null, so callers must null-check
        // the result.
        if (WlbTextUtils.isAnyEmpty(pSessionId) || pid == 0 || time == 0) {
            return null;
        }

        EventProcessData item = new EventProcessData();
        item.pid = pid;
        item.pName = pName;
        item.pSessionId = pSessionId;
        item.time = time;
        item.channel = channel;
        item.version = version;

        // The two factories fill different extras: this one leaves duration at 0, and the other
        // leaves isTodayReport false.
        item.isTodayReport = isTodayReport;
        item.eventType = eventType;
        return item;
    }

    public static EventProcessData create(long pid, String pName,
            String pSessionId, long time, String channel, String version,
            long duration, int eventType) {

        if (WlbTextUtils.isAnyEmpty(pSessionId) || pid == 0 || time == 0
                || duration == 0) {
            return null;
        }

        EventProcessData item = new EventProcessData();
        item.pid = pid;
        item.pName = pName;
        item.pSessionId = pSessionId;
        item.time = time;
        item.channel = channel;
        item.version = version;

        item.duration = duration;
        item.eventType = eventType;
        return item;
    }

    public String getChannel() {
        return channel;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int getEventType() {
        return eventType;
    }

    public String getPName() {
        return pName;
    }

    public String getPSessionId() {
        return pSessionId;
    }

    public long getPid() {
        return pid;
    }

    public long getTime() {
        return time;
    }

    public String getVersion() {
        return version;
    }

    public boolean isTodayReport() {
        return isTodayReport;
    }

    @Override
    public boolean isValid() {

        // Duration is not checked here, so an instance with zero duration still counts as valid.
        return !WlbTextUtils.isAnyEmpty(pSessionId) && time != 0 && pid != 0;
    }

}
