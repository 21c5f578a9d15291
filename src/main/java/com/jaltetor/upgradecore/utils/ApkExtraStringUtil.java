package com.jaltetor.upgradecore.utils;

import java.io.File;

import apkwriter.ChannelWriter;

/**
 * The extra strings are what is written into an APK after its build: the channel and the
 * upgrade's info.
 */
public class ApkExtraStringUtil {

    public static class Remover {
        /** Writes apk without them to out, the APK as built. */
        public static boolean removeExtraString(File apk, File out) {
            // The result is ChannelWriter's; check it before using out.
            return ChannelWriter.removeChannel(apk, out);
        }
    }
}
