/*
 * Two entry points: a check that only reports its result to a callback, and a full check marked as
 * manual or automatic.
 */
package com.jaltetor.upgradecore.interfacz;

import android.content.Context;

import com.jaltetor.commonlib.interfacz.ICheckUpdateCallback;

public interface IUpdateEngine {
    void onlyCheckUpdate(Context context, ICheckUpdateCallback callback);

    void checkUpdate(Context context, boolean isManual);
}
