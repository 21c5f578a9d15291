package com.lib.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.util.Locale;

/**
 * UA工具类
 */
public class UserAgentUtils {

    /**
     * 将字符串中不可打印的ASCII字符及非ASCII字符转换为Unicode转义序列
     *
     * @param input 要检查的输入字符串
     * @return 转义后的字符串
     */
    private static String escapeUnicode(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        StringBuilder builder = new StringBuilder();
        int length = input.length();

        for (int i = 0; i < length; i++) {
            char chr = input.charAt(i);

            // 可打印ASCII字符范围为0x20-0x7E
            if (chr >= 0x00 && chr < 0x20 || chr >= 0x7F) {
                // 不是可打印ASCII字符，转换为Unicode转义序列
                builder.append(String.format(Locale.getDefault(), "\\u%04x", (int) chr));
            } else {
                // 是可打印ASCII字符，直接追加
                builder.append(chr);
            }
        }

        return builder.toString();
    }

    /**
     * 获取app UA
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @param versionName 版本名称
     * @param versionCode 版本code
     * @return app UA
     */
    public static String getAppUserAgent(Context context, String packageName, String versionName,
                                         int versionCode) {
        String userAgent =getWebViewUserAgent(context);

        if (TextUtils.isEmpty(userAgent)) {
            userAgent = getSystemUserAgent();
        }

        if (TextUtils.isEmpty(userAgent)) {
            userAgent = buildUserAgent();
        }

        StringBuilder builder = new StringBuilder();

        // If every source yields empty text or packageName is null, nothing is appended and the
        // result is empty.
        if (!TextUtils.isEmpty(userAgent) && packageName!=null) {
            builder.append(userAgent);
            // Example: package "com.a.b", versionName "1.2" and versionCode 12 append "
            // package/com.a.b versionName/1.2 versionCode/12"; a null versionName prints as
            // "null".
            builder.append(String.format(Locale.getDefault(),
                    " package/%s versionName/%s versionCode/%d", packageName, versionName,
                    versionCode));
        }

        return escapeUnicode(builder.toString());
    }

    /**
     * 获取webview UA
     *
     * @param context 上下文
     * @return WebView UA
     */
    @SuppressLint("ObsoleteSdkInt")
    private static String getWebViewUserAgent(Context context) {
        try {
            // Any exception is printed and turned into null, so the caller moves on to the next
            // source.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取系统UA
     *
     * @return 系统UA
     */
    private static String getSystemUserAgent() {
        try {
            String userAgent = System.getProperty("http.agent");
            // " Mobile" is appended only when a value exists, so a missing property stays null or
            // empty.
            if (!TextUtils.isEmpty(userAgent)) {
                userAgent += " Mobile";
            }
            return userAgent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成userAgentString
     *
     * @return UA
     */
    private static String buildUserAgent() {
        StringBuilder result = new StringBuilder();
        String version = Build.VERSION.RELEASE;

        // An empty release string defaults to "1.0".
        if (TextUtils.isEmpty(version) || version.length() <= 0) {
            version = "1.0";
        }

        result.append(version);
        result.append("; ");

        Locale locale = Locale.getDefault();

        if (locale != null) {
            String language = locale.getLanguage();

            if (language != null) {
                // Language and country are lowercased and joined with "-", e.g. a locale with
                // language "en" and country "US" gives "en-us".
                result.append(language.toLowerCase(locale));
                String country = locale.getCountry();

                if (!TextUtils.isEmpty(country)) {
                    result.append("-");
                    result.append(country.toLowerCase(locale));
                }
            }
        } else {
            result.append("en");
        }

        // add the model for the release build
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model)) {
                result.append("; ");
                result.append(model);
            }
        }
        String id = Build.ID;
        if (!TextUtils.isEmpty(id)) {
            result.append(" Build/");
            result.append(id);
        }

        String appUA = "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) "
                + "Version/5.0 %sSafari/533.1";
        // The first %s takes the assembled segment and the second takes "Mobile ", e.g.
        // "Mozilla/5.0 (Linux; U; Android 13; en-us; ModelX Build/ABC1) AppleWebKit/533.1 (KHTML,
        // like Gecko) Version/5.0 Mobile Safari/533.1".
        return String.format(Locale.getDefault(), appUA, result, "Mobile ");
    }
}
