/*
 * Asks AppOpsManager, by reflection, whether an app-op named by one of the string constants below
 * is allowed for this app's uid and package. The op name is resolved as a static field of
 * AppOpsManager to get its integer code, and that code is passed to checkOpNoThrow. Any failure
 * along the way leaves the answer at true.
 */
package permission.util;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class AppOpsPermissions {

    public static final String checkOpMethodName = "checkOpNoThrow";

    private static final int defaultOpCode = 4;

    public static final String accessNotificationsOp = "OP_ACCESS_NOTIFICATIONS";

    public static final String systemAlertWindowOp = "OP_SYSTEM_ALERT_WINDOW";

    public static final String requestInstallOp = "OP_REQUEST_INSTALL_PACKAGES";

    public static final String postNotificationOp = "OP_POST_NOTIFICATION";

    public static final String writeSettingsOp = "OP_WRITE_SETTINGS";

    public static final String camearOp = "OP_CAMERA";

    public static final String readPhoneStateOp = "OP_READ_PHONE_STATE";

    public static final String writeExternalStorageOp = "OP_WRITE_EXTERNAL_STORAGE";

    public static final String readExternalStorageOp = "OP_READ_EXTERNAL_STORAGE";

    public static final String coarseLocationOp = "OP_COARSE_LOCATION";

    public static final String fineLocationOp = "OP_FINE_LOCATION";

    @SuppressLint("NewApi")
    public static boolean isOpAllowed(Context mContext, String op) {
        // The default is to allow: a null context, an empty op name, or any Throwable from the
        // reflective steps all return true.
        boolean ret = true;
        if (mContext == null || TextUtils.isEmpty(op)) {
            return ret;
        }
        try {
            // uid stays 0 when the application info is null.
            int uid = 0;
            ApplicationInfo applicationInfo = mContext.getApplicationInfo();
            if (applicationInfo != null) {
                uid = applicationInfo.uid;
            }
            AppOpsManager aom = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            Method mCheckOpNoThrowMethod = AppOpsManager.class.getMethod("checkOpNoThrow",
                    new Class[]{int.class, int.class, String.class});
            // The field is static, so the argument passed to get is ignored; a name the platform
            // lacks throws NoSuchFieldException and ends in true.
            int opCode = (Integer) AppOpsManager.class.getDeclaredField(op).get(Integer.class);
            Object res = mCheckOpNoThrowMethod.invoke(aom, opCode, uid, mContext.getPackageName());
            int mode = (Integer) res;
            // Only MODE_ALLOWED counts; any other mode returned gives false.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {

        }
        return ret;
    }
}
