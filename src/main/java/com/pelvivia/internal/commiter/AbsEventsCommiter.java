/*
 * Specializes the commit loop for events: each cycle fetches pending events from the subclass,
 * posts them, and on success removes them and resets the failure state. Consecutive failures are
 * counted, and from the third onward each failure pauses the loop with a back-off that doubles.
 * The loop interval comes from the configured send interval in seconds.
 */
package com.pelvivia.internal.commiter;

import com.pelvivia.WlbConfigure;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.client.ability.IEventRecorder;
import com.pelvivia.internal.event.EventJsonData;
import com.pelvivia.internal.event.EventUtils;
import com.pelvivia.internal.event.IEvent;
import com.pelvivia.internal.reporter.SelfReporter;
import com.pelvivia.util.WlbCollectionUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

abstract class AbsEventsCommiter extends AbsCommiter {
    protected final IEventRecorder mEventRecorder;
    private long mDelayMillis;
    /**
     * Counts consecutive failed posts; only a successful post resets it.
     */
    private int mFailCount;

    public AbsEventsCommiter(IClientImpl client, IEventRecorder recorder) {
        super(client);
        mEventRecorder = recorder;
    }

    private void clearRetryTag() {
        mFailCount = 0;
        mDelayMillis = 0;
    }

    private void delayIfContinueFail() {
        mFailCount++;
        getLogger().e("fail count %d", mFailCount);

        final int RETRY_FAIL_COUNT = 3;
        // The first two failures keep the normal interval. Because the count is only reset on
        // success, every failure from the third on pauses the loop.
        if (mFailCount >= RETRY_FAIL_COUNT) {
            long millis = getDelayMillis();
            getLogger().e("retry after %d millis", millis);
            if (getClientHandler().isMainProject()) {
                SelfReporter.reportCommitRetry(getContext(), millis);
            }
            delayLoop(TimeUnit.MILLISECONDS, millis);
        }
    }

    private long getDelayMillis() {
        // The back-off starts at five minutes and doubles up to one hour, giving 5, 10, 20, 40,
        // 60, 60 minutes on the third, fourth and later failures.
        if (mDelayMillis == 0) {
            mDelayMillis = TimeUnit.MINUTES.toMillis(5);
        } else {
            final long MAX_DELAY_MILLIS = TimeUnit.HOURS.toMillis(1);
            mDelayMillis = Math.min(MAX_DELAY_MILLIS, 2 * mDelayMillis);
        }
        return mDelayMillis;
    }

    @Override
    protected void doCommit() {
        final IClientImpl client = getClientHandler();
        final String projectName = client.getProjectName();
        // get records
        List<IEvent> list = getPostEvents(client);
        // A missing or empty list returns without touching the failure count or back-off.
        if (WlbCollectionUtils.isNotValid(list)) {
            return;
        }

        boolean success = postEvents(client, list);

        if (success) {
            getLogger().d("%s, commit success", projectName);
            clearRetryTag();
            // removePostEvents takes no list, so the subclass itself must know which events
            // getPostEvents handed out.
            removePostEvents();
        } else {
            delayIfContinueFail();
        }
    }

    protected List<JSONObject> extractDataList(List<EventJsonData> list) {
        if (WlbCollectionUtils.isNotValid(list)) {
            // Returns null for missing or empty input. Otherwise invalid entries are skipped, so
            // the result can still be empty.
            return null;
        }

        List<JSONObject> results = new LinkedList<JSONObject>();
        for (EventJsonData data : list) {
            if (!EventUtils.isEventValid(data)) {
                continue;
            }

            results.add(data.getData());
        }
        return results;
    }

    @Override
    public void startLoopCommit() {
        int interval = WlbConfigure.getSendIntervalSeconds();
        startLoop(TimeUnit.SECONDS, interval);
    }

    protected abstract List<IEvent> getPostEvents(final IClientImpl client);

    protected abstract boolean postEvents(final IClientImpl client,
            List<IEvent> list);

    protected abstract void removePostEvents();

}
