package com.jaltetor.upgradecore.utils;

import android.text.format.DateFormat;

import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.commonlib.utils.TypeConversionUtil;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.constant.UpdateConstant;

/**
 * How often the upgrade offer of a version has been shown, in all and today, against the limits
 * of the server's answer.
 */
public class DialogStateHelper {

    private static String today() {
        // Eight digits of year, month and day in local time. A new day means a new value, which
        // resets the daily count.
        return DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
    }

    /** An answer whose version is not newer than the installed one offers nothing. */
    public static boolean shouldSkipDialog(UnityUpdateResponse response) {
        // An equal version is skipped too. A non-numeric version parses to 0 and is always
        // skipped.
        return TypeConversionUtil.parseInt(response.getVersion()) <= PackageUtil.getVersionCode();
    }

    /**
     * Whether the offer was shown notice_num times for this version and notice type, or
     * daily_popup_cnt times today; new_user_notice_num takes notice_num's place on the day the
     * app version was first started. A limit of 0 is none.
     */
    public static boolean isNoticeLimitReached(String userVersion, String noticeType, int noticeNum,
                                               int dailyPopupCnt, int newUserNoticeNum) {
        String key = UpdateConstant.CACHE_KEY_OPEN_TIMES + userVersion + "_" + noticeType;
        // Written by UpgradeStateHelper.init under the same "<versionCode>_first_start_time" key.
        // An unset time of 0 makes the difference huge, so the new-user limit doesn't apply.
        long firstStart = SPUtil.getValue(PackageUtil.getVersionCode() + "_first_start_time", 0L);
        // Counts 24 hours from the first start, not the calendar day.
        if (newUserNoticeNum > 0 && System.currentTimeMillis() - firstStart < 24 * 60 * 60 * 1000L) {
            noticeNum = newUserNoticeNum;
        }
        int total = SPUtil.getValue(key, 0);
        // The daily count is used only when the stored popup date is today; otherwise it is taken
        // as 0.
        int shownToday = today().equals(SPUtil.getValue(UpdateConstant.CACHE_KEY_POPUP_DATE, ""))
                ? SPUtil.getValue(key + "_today", 0) : 0;
        // For example, with noticeNum 3 and total 3 the limit is reached. A limit of 0 never
        // blocks.
        return (noticeNum > 0 && total >= noticeNum) || (dailyPopupCnt > 0 && shownToday >= dailyPopupCnt);
    }

    public static void recordDialogShown(String userVersion, String noticeType) {
        String key = UpdateConstant.CACHE_KEY_OPEN_TIMES + userVersion + "_" + noticeType;
        // Read before the date is stamped, so the first show on a new day restarts the daily count
        // at 1.
        int shownToday = today().equals(SPUtil.getValue(UpdateConstant.CACHE_KEY_POPUP_DATE, ""))
                ? SPUtil.getValue(key + "_today", 0) : 0;
        // The total and the daily count rise together. The date is stamped last.
        SPUtil.setValue(key, SPUtil.getValue(key, 0) + 1);
        SPUtil.setValue(key + "_today", shownToday + 1);
        SPUtil.setValue(UpdateConstant.CACHE_KEY_POPUP_DATE, today());
    }

    public static void recordShowTime() {
        // Not tied to the app version, unlike UpgradeStateHelper's keys.
        SPUtil.setValue("last_popup_time", System.currentTimeMillis());
    }
}
