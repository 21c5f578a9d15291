/*
 * Immutable value object: all eight fields are public and final, and the constructor sets them
 * once.
 */
package com.jaltetor.commonlib.bean;

/**
 * What the app's upgrade callbacks are told of a check's answer.
 */
public class UpgradeResponse {
    public final boolean needUpdate;
    public final String packname;
    public final String updatelog;
    public final String version;
    public final String userVersion;
    public final String downurl;
    public final String filesize;
    public final String newChannel;

    /**
     * The arguments are positional and seven of them are Strings, so two swapped ones still
     * compile; keep call sites in this order.
     */
    public UpgradeResponse(boolean needUpdate, String packname, String updatelog, String version,
                           String userVersion, String downurl, String filesize, String newChannel) {
        this.needUpdate = needUpdate;
        this.packname = packname;
        this.updatelog = updatelog;
        this.version = version;
        this.userVersion = userVersion;
        this.downurl = downurl;
        this.filesize = filesize;
        this.newChannel = newChannel;
    }
}
