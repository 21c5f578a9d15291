/*
 * Runs a periodic commit loop on the worker looper: a start message checks the commit switch and
 * network connectivity, calls the subclass commit, then reschedules itself after the loop interval
 * while the loop is enabled. Subclasses start the loop through startLoopCommit and startLoop. They
 * may pause it with delayLoop, which later re-enables it through a restart message, or stop it
 * with finishLoop. The volatile enabled flag is shared between callers and the handler thread, and
 * triggerNow can pull a cycle forward only while that flag is set.
 */
package com.pelvivia.internal.commiter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvivia.WlbConfigure;
import com.pelvivia.internal.WorkerHandler;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbNetworkUtils;
import com.pelvivia.util.sp.IPrefAccessor;

import java.util.concurrent.TimeUnit;

public abstract class AbsCommiter {
    private static final int MSG_LOOP_START = 101;
    private static final int MSG_LOOP_RESTART_DELAY = 102;
    private final IClientImpl mClient;
    /**
     * Floor for the loop interval; startLoop raises any shorter interval to ten seconds.
     */
    private static final long MINEST_LOOP_INTERVAL_MILLIS = TimeUnit.SECONDS
            .toMillis(10);
    protected long mLoopIntervalMills;
    /**
     * Volatile because startLoop, delayLoop and finishLoop may run off the worker thread while the
     * handler reads the flag.
     */
    private volatile boolean mLoopEnable;

    private final Handler mLoopHandler = new Handler(
            WorkerHandler.getWorkerLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOOP_START:
                    try {
                        checkAndCommit();
                        // Checked after the commit because doCommit may call delayLoop or
                        // finishLoop, which clear the flag; rescheduling here would undo that
                        // pause.
                        if (mLoopEnable) {
                            continueLoop();
                        }
                    } catch (Throwable e) {
                        // checkAndCommit already catches errors from doCommit, so this catches
                        // errors from the condition check or rescheduling, and the loop then stays
                        // stopped until startLoop runs again.
                        finishLoop();
                        getLogger().e(e, "commit in loop error", e.getMessage());
                    }
                    break;

                case MSG_LOOP_RESTART_DELAY:
                    // Ends a delayLoop pause and runs a cycle at once, keeping the interval set by
                    // the last startLoop.
                    mLoopEnable = true;
                    mLoopHandler.sendEmptyMessage(MSG_LOOP_START);
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    public AbsCommiter(IClientImpl client) {
        super();
        mClient = client;
    }

    protected void checkAndCommit() {
        getLogger().d("checkAndCommit");
        if (ifCommitCondtionReady()) {
            try {
                doCommit();
            } catch (Throwable e) {
                getLogger().e(e, "doCommit error");
            }
        }
    }

    protected void continueLoop() {
        getLogger().d("continueLoop");
        // Any pending start is dropped first, so only one scheduled cycle stays queued.
        mLoopHandler.removeMessages(MSG_LOOP_START);
        mLoopHandler.sendEmptyMessageDelayed(MSG_LOOP_START, mLoopIntervalMills);
    }

    protected void delayLoop(TimeUnit unit, long millis) {
        getLogger().d("delayLoop");
        mLoopEnable = false;
        mLoopHandler.removeMessages(MSG_LOOP_START);
        // The parameter named millis is a count in the given unit; for example, MILLISECONDS with
        // 300000 waits five minutes before the restart message.
        mLoopHandler.sendEmptyMessageDelayed(MSG_LOOP_RESTART_DELAY,
                unit.toMillis(millis));
    }

    protected void finishLoop() {
        getLogger().d("finishLoop");
        mLoopEnable = false;
        // Only pending start messages are removed here; a restart message already queued by
        // delayLoop is left in place.
        mLoopHandler.removeMessages(MSG_LOOP_START);
    }

    protected IClientImpl getClientHandler() {
        return mClient;
    }

    protected Context getContext() {
        return mClient.getContext();

    }

    protected WlbLogger getLogger() {
        return WlbLogger.t(getLogTag());
    }

    protected abstract String getLogTag();

    protected IPrefAccessor getPrefAccessor() {
        return getClientHandler().getProjectPrefAccessor();
    }

    protected boolean ifCommitCondtionReady() {
        // abort when switch off
        final boolean switchOn = WlbConfigure.isCommitSwitchEnable();
        if (!switchOn) {
            if (WlbLogger.isDebugEnable()) {
                getLogger().d("commit switch is off");
            }
            return false;
        }

        // abort when network is not connected
        final boolean connected = WlbNetworkUtils
                .isNetworkConnected(getContext());
        if (!connected) {
            getLogger().d("network is not connected");
            return false;
        }

        return true;
    }

    public abstract void startLoopCommit();

    protected void startLoop(TimeUnit unit, int interval) {
        getLogger().d("startLoop");
        // A null unit or a non-positive interval returns early, leaving the enabled flag and
        // interval unchanged.
        if (unit == null || interval <= 0) {
            return;
        }
        long intervalMills = unit.toMillis(interval);
        // For example, SECONDS with 5 gives 5000 ms, which is raised to 10000, while 60 seconds
        // stays 60000.
        intervalMills = Math.max(MINEST_LOOP_INTERVAL_MILLIS, intervalMills);

        mLoopEnable = true;
        mLoopIntervalMills = intervalMills;
        mLoopHandler.removeMessages(MSG_LOOP_START);
        // The first cycle runs right away, not after one interval.
        mLoopHandler.sendEmptyMessage(MSG_LOOP_START);
    }

    public void triggerNow() {
        getLogger().d("triggerNow");
        // Does nothing while the loop is stopped or paused by delayLoop, so a manual trigger
        // cannot cut a back-off short.
        if (mLoopEnable) {
            mLoopHandler.removeMessages(MSG_LOOP_START);
            Message msg = Message.obtain();
            msg.what = MSG_LOOP_START;
            // Placed at the front so this cycle runs before other queued work on the worker
            // looper; continueLoop then schedules the next run from here.
            mLoopHandler.sendMessageAtFrontOfQueue(msg);
        }
    }

    protected abstract void doCommit();

}
