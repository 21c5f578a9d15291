package com.lib.base.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes the query parameters of links.
 */
public class ParamDecoder {

    /**
     * True for a url with a scheme and host, such as "https://host/path".
     */
    public static boolean isAbsoluteUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        // A relative link such as "/a?b=1" has neither a scheme nor a host, so it gives false.
        return !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
    }

    /**
     * Appends each non-empty key to the url's query, encoded; the url is returned as is when there
     * is nothing to add.
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) return url;
        StringBuilder sb = new StringBuilder(url);
        // Any '?' in the url counts as an existing query.
        boolean hasQuery = url.contains("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) continue;
            // A '&' goes in only when the url doesn't already end in '?' or '&', so "a?" plus
            // {k=v} gives "a?k=v".
            char last = sb.charAt(sb.length() - 1);
            if (!hasQuery) {
                sb.append('?');
                hasQuery = true;
            } else if (last != '?' && last != '&') {
                sb.append('&');
            }
            sb.append(Uri.encode(entry.getKey())).append('=');
            // A null value still yields "key=" with nothing after it.
            if (entry.getValue() != null) sb.append(Uri.encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * The decoded query parameters of a link; empty when it has none.
     */
    public static HashMap<String, String> parseParams(String link) {
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(link)) return params;
        int start = link.indexOf('?');
        if (start < 0) return params;
        // The query ends at the first '#' after the '?'; the fragment is not read.
        int end = link.indexOf('#', start);
        String query = end < 0 ? link.substring(start + 1) : link.substring(start + 1, end);
        // Empty pairs from "&&" or a trailing '&' are skipped.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
            // A key without '=' maps to "", and a repeated key keeps its last value: "?a=1&a=2&b"
            // gives {a=2, b=""}.
            if (!key.isEmpty()) params.put(key, eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
        }
        return params;
    }

    /**
     * One decoded query parameter of a link, or null.
     */
    public static String getParam(String link, String key) {
        return parseParams(link).get(key);
    }

    /**
     * The url without its scheme and trailing slashes, so "https://host/a/" and "host/a" compare
     * equal.
     */
    public static String normalizeUrl(String url) {
        if (url == null) return "";
        return url.trim().replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "").replaceAll("/+$", "");
    }

    /**
     * True for a link in the app's own scheme ("app://..."), which the app opens itself.
     */
    public static boolean isDeeplink(String link) {
        if (TextUtils.isEmpty(link)) return false;
        return "app".equals(Uri.parse(link).getScheme());
    }
}
