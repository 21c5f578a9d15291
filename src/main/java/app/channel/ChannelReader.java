/*
 * Finds which distribution channel this app was installed from by reading its own package file.
 * getChannel2 resolves the package path through getSourceDir, passes it to ApkChannelReader and
 * keeps the result in a static field. getChannelOrDefault builds on getChannel2 and swaps in a
 * caller default when nothing was found.
 */
package app.channel;

import app.reader.ApkChannelReader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class ChannelReader {

    private static final String TAG = "ChannelReaderUtil";

    /**
     * Holds the channel once read; an empty or null value counts as not yet read, so a failed
     * lookup is retried on the next call.
     */
    private static String channel;

    /**
     * 获取apk路径
     */
    public static String getSourceDir(Context context) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.sourceDir;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 获取渠道
     *
     * @param context 上下文
     * @return 渠道号
     */
    public static String getChannel2(Context context) {
        if (TextUtils.isEmpty(channel)) {
            String sourceDir = getSourceDir(context);
            // A null path becomes a null File, so ApkChannelReader receives null rather than the
            // call failing here.
            File sourceFile = sourceDir == null ? null : new File(sourceDir);
            channel = ApkChannelReader.readChannel(sourceFile);
        }
        Log.d(TAG, "getChannel() channel:" + channel);
        return channel;
    }
    
    /**
     * 获得渠道号，未读到渠道时返回 defaultChannel
     *
     * @param context 上下文
     * @return 渠道号
     */
    public static String getChannelOrDefault(Context context,
                                             String defaultChannel) {

        final String channel = getChannel2(context);
        // Covers both null and "" from getChannel2.
        if (TextUtils.isEmpty(channel)) {
            return defaultChannel;
        }
        return channel;
    }
}
