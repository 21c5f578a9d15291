/*
 * Reads strings and colors from resources, returning "" or 0 instead of throwing when the context
 * is null or a lookup or format fails. The one-argument overloads use the context held by
 * UserCenterSDK.
 */
package com.zendevan.common;

import android.content.Context;

import com.zendevan.UserCenterSDK;

public class ResourceUtils {

    public static int getColor(int id) {
        return getColor(UserCenterSDK.getInstance().getContext(), id);
    }

    public static String getString(int id) {
        Context context = UserCenterSDK.getInstance().getContext();
        String text;
        if (context == null) {
            text = "";
        } else {
            try {
                text = context.getResources().getString(id);
            } catch (Exception e) {
                text = "";
                e.printStackTrace();
            }
        }
        return text;
    }

    public static int getColor(Context context, int id) {
        int color;
        if (context == null) {
            color = 0;
        } else {
            try {
                // A color of 0 is transparent, so a caller can't tell a failed lookup from a
                // transparent color.
                color = context.getResources().getColor(id);
            } catch (Exception e) {
                color = 0;
                e.printStackTrace();
            }
        }
        return color;
    }

    /**
     * A non-positive id returns the first argument as text, for example (context, 0, 5) gives "5",
     * or "" when there are no args. The string itself is always read through getString, which uses
     * UserCenterSDK's context rather than the one passed in.
     */
    public static String getFormattedString(Context context, int stringId, Object... args) {
        String text;
        if (context == null) {
            text = "";
        } else if (stringId <= 0) {
            text = "";
            if (args != null && args.length > 0) {
                return String.valueOf(args[0]);
            }
        } else if (args == null || args.length <= 0) {
            text = getString(stringId);
        } else {
            try {
                // A format mismatch, such as %d given a String, throws and gives "".
                text = String.format(getString(stringId), args);
            } catch (Exception e) {
                text = "";
                e.printStackTrace();
            }
        }
        return text;
    }
}
