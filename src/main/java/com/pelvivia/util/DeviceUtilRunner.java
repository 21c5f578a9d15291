/*
 * Gates periodic reads of device identifiers. Each DeviceInfo constant holds a preferences key and
 * flags saying whether phone-state permission and privacy consent are required. canRun checks
 * those flags, then compares the timestamp stored under the key in the "device_util_runner"
 * preferences against a static interval that defaults to one day. Only hadRun writes that
 * timestamp, so a read that is not followed by hadRun is allowed again on the next canRun. The
 * interval and the per-constant flags are mutable shared state seen by every caller.
 */
package com.pelvivia.util;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.galdetix.epermission.runtime.PermissionChecker;
import com.pelvivia.util.sp.WlbSpUtils;

import java.util.concurrent.TimeUnit;

/**
 *
 * 获取设备信息工具运行类
 */
public class DeviceUtilRunner {

    /**
     * sp默认文件名
     */
    public static final String DEVICE_UTIL_RUNNER = "device_util_runner";

    /**
     * imei值key
     */
    private static final String KEY_IMEI = "key_imei";
    /**
     * imei2值key
     */
    private static final String KEY_IMEI2 = "key_imei2";
    /**
     * android Id值key
     */
    private static final String KEY_ANDROID_ID = "android_id";
    /**
     * imsi值key
     */
    private static final String KEY_IMSI = "key_imsi";
    /**
     * iccid值key
     */
    private static final String KEY_ICCID = "key_iccid";
    /**
     * meid值key
     */
    private static final String KEY_MEID = "key_meid";
    /**
     * Mac值key
     */
    private static final String KEY_MAC = "mac";
    /**
     * 序列号值key
     */
    private static final String KEY_SERIAL = "key_serial";
    /**
     * 传感器数量值key
     */
    private static final String KEY_SENSOR_SIZE = "sensor_size";

    /**
     * 日志标记
     */
    private static final String TAG = "DeviceUtilRunner";

    /**
     * 获取设备信息间隔
     */
    private static long sDeviceInfoIntervalTime = TimeUnit.DAYS.toMillis(1);

    /**
     * 设置获取设备信息间隔
     *
     * @param acquireInterval 获取设备信息间隔
     */
    public static void setDeviceInfoIntervalTime(long acquireInterval) {

        // The value is not validated, and it is shared by every DeviceInfo constant. It affects
        // only canRun calls made after it is set.
        sDeviceInfoIntervalTime = acquireInterval;
    }

    /**
     * 设员信息枚举类(参数配置类)
     */
    public enum DeviceInfo {

        /**
         * The first six constants require READ_PHONE_STATE. MAC, ANDROID_ID and SENSOR_SIZE do
         * not. All nine require privacy consent by default.
         */
        IMEI(KEY_IMEI, true, true),
        IMEI2(KEY_IMEI2, true, true),
        IMSI(KEY_IMSI, true, true),
        ICCID(KEY_ICCID, true, true),
        MEID(KEY_MEID, true, true),
        SERIAL(KEY_SERIAL, true, true),
        MAC(KEY_MAC, false, true),
        ANDROID_ID(KEY_ANDROID_ID, false, true),
        SENSOR_SIZE(KEY_SENSOR_SIZE, false, true);

        /**
         * sp中记录key值
         */
        private String mKey;
        /**
         * 是否需要电话权限
         */
        private boolean mNeedPermission;
        /**
         * 是否需要用户同意隐私政策
         */
        private boolean mNeedPrivacy;

        DeviceInfo(String key, boolean needPermission, boolean needPrivacy) {
            mKey = key;
            mNeedPermission = needPermission;
            mNeedPrivacy = needPrivacy;
        }

        /**
         * Leaves both flags false, so a constant built this way would skip the consent and
         * permission checks.
         */
        DeviceInfo(String key) {
            mKey = key;
        }

        /**
         * 判断当前设备信息是否可以执行<br>
         * 权限判断：直接判断Android系统的READ_PHONE_STATE权限<br>
         * 频率判断：判断上次获取时间和当前时间的间隔跟设置域值大小<br>
         * 是否需要权限：默认不需要<br>
         * 阈值：默认24小时
         *
         * @param context 上下文
         * @return 如果可以执行返回true, 否则为false
         */
        boolean canRun(Context context) {

            // A null context or an empty key refuses the read without touching preferences.
            if (context == null || TextUtils.isEmpty(mKey)) {

                return false;
            }
            // If the consent lookup throws, the error is printed and swallowed, and the method
            // continues to the permission check as if consent were given.
            try {

                if (needPrivacy() && !PrivacyUtils.getUserPrivacyGrant()) {
                    //隐私同意未执行不执行
                    WlbLogger.t(TAG).d("当前获取:" + mKey + ", 需要先同意隐私权限，暂不获取");
                    return false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The permission is queried for every constant, but it only blocks constants whose
            // needPermission flag is set.
            boolean granted = PermissionChecker.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
            if (needPermission() && !granted) {

                //没有电话权限，不执行
                WlbLogger.t(TAG).d("当前获取:" + mKey + ", 无权限，暂不获取");
                return false;
            }

            // A key that was never written reads as 0, so the first check compares against time 0
            // rather than a real previous read.
            long lastTime = WlbSpUtils.getPrefAccessor(context, DEVICE_UTIL_RUNNER).getLong(mKey, 0L);
            boolean bool = WlbDateUtils.moreThan(lastTime, sDeviceInfoIntervalTime);
            if (bool) {

                //已超过间隔阈值，允许执行
                WlbLogger.t(TAG).d("当前获取:" + mKey + "，允许获取");
            } else {

                WlbLogger.t(TAG).d("当前获取:" + mKey + "，间隔时间不足，暂不获取");
            }
            // Returns the moreThan result unchanged; the if/else above only chooses the log
            // message.
            return bool;
        }

        void hadRun(Context context) {

            WlbLogger.t(TAG).d("hadRun:" + context + "  mKey" + mKey);
            if (context == null || TextUtils.isEmpty(mKey)) {

                return;
            }

            // Stores the current wall-clock time, which becomes lastTime for later canRun calls on
            // this constant.
            WlbSpUtils.getPrefAccessor(context, DEVICE_UTIL_RUNNER).putLong(mKey, System.currentTimeMillis());
        }

        boolean needPermission() {

            return mNeedPermission;
        }

        boolean needPrivacy() {

            return mNeedPrivacy;
        }

        /**
         * Enum constants are single instances, so these setters change the behaviour of canRun
         * process-wide.
         */
        public void setNeedPermission(boolean needPermission) {

            mNeedPermission = needPermission;
        }

        public void setNeedPrivacy(boolean needPrivacy) {

            mNeedPrivacy = needPrivacy;
        }
    }
}
