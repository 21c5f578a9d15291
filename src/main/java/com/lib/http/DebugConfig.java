package com.lib.http;

import com.lib.base.R;
import com.lib.base.util.AppConfig;

/**
 * Debug switch of the HTTP stack and the app server's address.
 */
public class DebugConfig {
    /**
     * Read once when the class loads; it is not read from ProxyFactory again.
     */
    public static boolean debug = ProxyFactory.isDebug();

    public static class UrlConfig {
        /**
         * The base URL from the app's settings (res/values/config.xml).
         */
        public static String getBaseUrl(boolean https) {
            // The https flag picks between two separate string resources.
            return AppConfig.getApplication().getString(https ? R.string.app_server_https_base_url : R.string.app_server_base_url);
        }
    }
}
