package com.zendevan.config;

import java.io.Serializable;

/**
 * Background drawables of the login page by login type; 0 keeps the layout's own.
 */
public class BackgroundConfig implements Serializable {
    private int accountBgRes;
    private int wxBgRes;
    private int qqBgRes;
    private int phoneBgRes;
    private int aliBgRes;

    /**
     * Every getter returns 0 when its field is unset, and 0 keeps the layout's own background.
     */
    public int getAccountBgRes() {
        return accountBgRes;
    }

    public int getWxBgRes() {
        return wxBgRes;
    }

    public int getQqBgRes() {
        return qqBgRes;
    }

    public int getPhoneBgRes() {
        return phoneBgRes;
    }

    public int getAliBgRes() {
        return aliBgRes;
    }
}
