package com.lib.base.util;

/**
 * The app's User-Agent: the WebView one with the package, version name and code appended.
 */
public class UserAgentProvider {
    private static String userAgent;

    public static String getUserAgent() {
        // Built once and cached. Until the application is set it stays null and is tried again on
        // the next call.
        if (userAgent == null && AppConfig.getApplication() != null) {
            userAgent = UserAgentUtils.getAppUserAgent(AppConfig.getApplication(), AppConfig.getPackageName(),
                    AppConfig.getVersionName(), AppConfig.getVersionCode());
        }
        return userAgent;
    }
}
