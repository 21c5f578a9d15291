/*
 * Data for one link entry, with its flags and two dialog configs; getUrls folds the single-URL and
 * multi-URL fields into one array.
 */
package app.model;

import permission.config.PermissionDialogConfig;

import android.text.TextUtils;

public class LinkInfo {
    public String url;
    public String label;
    public boolean checked;
    public boolean enabled;
    public boolean required;
    public boolean visible;
    public String[] urls;
    public PermissionDialogConfig policyConfig;
    public PermissionDialogConfig linkConfig;

    /**
     * 获取 URL 列表，优先返回 urls，否则返回单个 url
     */
    public String[] getUrls() {
        // A non-empty urls array wins over url, and with neither set the method returns null, so
        // callers must check for null. Example: urls = {} and url = "a" gives {"a"}.
        if (urls != null && urls.length > 0) {
            return urls;
        }
        if (!TextUtils.isEmpty(url)) {
            return new String[]{url};
        }
        return null;
    }
}
