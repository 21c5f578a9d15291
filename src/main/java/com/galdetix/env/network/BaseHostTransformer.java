/*
 * Rewrites hostnames so that requests for a non-online environment go to an environment-specific
 * internal domain. A subclass supplies the hosts it covers once, through supportHostList, when
 * this base constructor runs. convertHost asks JalvaVex whether the environment is online, then
 * support() whether the host is listed, and only then calls convertInternalHost. That method picks
 * the first suffix the host ends with and builds "<host without suffix, dots turned into
 * dashes>.<env>.corp-cn.example"; hosts with any other ending come back unchanged.
 */
package com.galdetix.env.network;

import app.env.util.EnvLog;

import android.text.TextUtils;

import com.galdetix.env.JalvaVex;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部环境域名与正式环境域名转换
 */
public abstract class BaseHostTransformer implements IHostTransform {

    public final List<String> mSupportHost = new ArrayList<>();

    /**
     * supportHostList is called from this constructor, so it runs before subclass field
     * initializers; it must not rely on subclass instance fields.
     */
    public BaseHostTransformer() {
        mSupportHost.clear();
        mSupportHost.addAll(supportHostList());
    }


    public abstract List<String> supportHostList();

    private String convertInternalHost(String originalHost, String env) {

        if (TextUtils.isEmpty(originalHost)) {
            return "";
        }
        if (TextUtils.isEmpty(env)) {
            return originalHost;
        }

        String newHost = originalHost;
        try {
            // Suffixes are tried in this order and the first match wins; replace() later removes
            // every occurrence of the suffix, not only the trailing one.
            if (originalHost.endsWith(".corp.example")) {
                newHost = getNormalHost(originalHost, ".corp.example", env);
            } else if (originalHost.endsWith(".corp-cn.example")) {
                newHost = getNormalHost(originalHost, ".corp-cn.example", env);
            } else if (originalHost.endsWith(".com")) {
                newHost = getNormalHost(originalHost, ".com", env);
            } else if (originalHost.endsWith(".cn")) {
                newHost = getNormalHost(originalHost, ".cn", env);
            } else if (originalHost.endsWith(".org")) {
                newHost = getNormalHost(originalHost, ".org", env);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newHost;
    }

    private String get2345Host(String originalHost, String suffix, String env) {
        if (TextUtils.isEmpty(originalHost)) {
            return "";
        }
        if (TextUtils.isEmpty(suffix) || TextUtils.isEmpty(env)) {
            return originalHost;
        }

        return originalHost.replace(suffix, "") + getEnvDomainName(env);
    }

    private String getEnvDomainName(String env) {
        if (TextUtils.isEmpty(env)) {
            return "";
        }

        // For example env "test" gives ".test.corp-cn.example"; an empty env gives "".
        return "." + env + ".corp-cn.example";
    }


    private String getNormalHost(String originalHost, String suffix, String env) {
        if (TextUtils.isEmpty(originalHost)) {
            return "";
        }
        if (TextUtils.isEmpty(suffix) || TextUtils.isEmpty(env)) {
            return originalHost;
        }
        // Worked example: "api.shop.com" with suffix ".com" and env "test" becomes "api.shop",
        // then "api-shop", then "api-shop.test.corp-cn.example".
        return originalHost
                .replace(suffix, "")
                .replace(".", "-") + getEnvDomainName(env);
    }


    @Override
    public String convertHost(String originalHost, String env) {


        EnvLog.debug("originalHost:" + originalHost);
        EnvLog.debug("env:" + env);
        // Online environments never have their host rewritten, even when the host is supported.
        boolean isOnline = JalvaVex.isOnline(env);
        if (!isOnline && support(originalHost)) {
            originalHost = convertInternalHost(originalHost, env);
        }
        return originalHost;
    }

    public boolean support(String host) {
        for (String item : mSupportHost) {
            // Matching is by substring of a listed entry, so host "shop.com" matches an entry
            // "api.shop.com"; host must not be null.
            if (item.contains(host)) {
                return true;
            }
        }
        return false;
    }
}
