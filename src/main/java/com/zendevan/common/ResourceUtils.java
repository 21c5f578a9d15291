package com.zendevan.common;

import android.content.Context;

import com.zendevan.UserCenterSDK;

public class ResourceUtils {

    public static int getColor(int id) {
        return getColor(UserCenterSDK.getInstance().getContext(), id);
    }

    /**
     * Never returns null: a missing context or an unknown id gives "".
     */
    public static String getString(int id) {
        Context context = UserCenterSDK.getInstance().getContext();
        String userInfo;
        if (context == null) {
            userInfo = "";
        } else {
            try {
                userInfo = context.getResources().getString(id);
            } catch (Exception e) {
                userInfo = "";
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    /**
     * 0 is returned for a missing context or a lookup failure, which renders as fully transparent.
     */
    public static int getColor(Context context, int id) {
        int color;
        if (context == null) {
            color = 0;
        } else {
            try {
                color = context.getResources().getColor(id);
            } catch (Exception e) {
                color = 0;
                e.printStackTrace();
            }
        }
        return color;
    }

    /**
     * With no valid id the first argument is echoed as text, e.g. id 0 with args ("abc") returns
     * "abc". A bad format pattern yields "" instead of throwing.
     */
    public static String getFormattedString(Context context, int stringId, Object... args) {
        String userInfo;
        if (context == null) {
            userInfo = "";
        } else if (stringId <= 0) {
            userInfo = "";
            if (args != null && args.length > 0) {
                return String.valueOf(args[0]);
            }
        } else if (args == null || args.length <= 0) {
            userInfo = getString(stringId);
        } else {
            try {
                userInfo = String.format(getString(stringId), args);
            } catch (Exception e) {
                userInfo = "";
                e.printStackTrace();
            }
        }
        return userInfo;
    }
}
