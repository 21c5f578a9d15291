/*
 * Holds the upgrade server's offer in private fields named after the answer's keys. Every field is
 * read through getters, and only fromManualCheck and tagApkReady have setters, for the SDK to mark
 * the answer after it arrives. The class is Serializable, so a whole answer can be passed on as
 * one object, and toString writes it back out as JSON.
 */
package com.jaltetor.upgradecore.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The "data" of the upgrade server's answer: the offered version, its full package (downurl, md5,
 * filesize) and diff package (diff_*), and how to offer it: update_level (1 normal, 2 forced),
 * need_update (version codes that must update), networkUpdateMethod (silent download and install),
 * the notice limits and the dialog's colours. fromManualCheck and tagApkReady are the SDK's own marks.
 */
public class UnityUpdateResponse implements Serializable {
    private int update_level;
    /**
     * Comma-separated version codes such as "12,13", which UpgradeStateHelper.parseVersionList
     * splits and trims.
     */
    private String need_update;
    private String packname;
    private String updatelog;
    /**
     * The offered version code as text. StaticsEngine reports it as tarVersionCode.
     * DialogStateHelper parses it, with 0 when it can't be parsed, and skips the offer unless it
     * exceeds the installed code, e.g. "12" against an installed 12 is skipped.
     */
    private String version;
    /**
     * The version name, reported as tarVersionName; IgnoreVersionHelper and the offer counters of
     * DialogStateHelper key on it.
     */
    private String user_version;
    private String downurl;
    private String filesize;
    private String new_channel;
    private String updatetype;
    private String test_id;
    private String md5;
    private String diff_downurl;
    private String diff_file_md5;
    private String diff_check_merge_md5;
    private long diff_filesize;
    private int diff_g_ceil;
    private int networkUpdateMethod;
    private String notice_type;
    /**
     * Text, unlike the other notice limits, which are ints; DialogStateHelper.isNoticeLimitReached
     * takes the limit as an int where 0 means no limit.
     */
    private String notice_num;
    private int daily_popup_cnt;
    private int new_user_notice_num;
    private int notice_rank;
    private int can_cancel_rank;
    private int is_popup;
    private int is_download_return;
    private int can_ignore;
    /**
     * These colours come as "#ff5040" or "ff5040"; ColorParser turns an empty or malformed one
     * into 0, meaning not set.
     */
    private String popup_background;
    private String popup_version_color;
    private String popup_control_color;
    private String popup_control_text_color;
    private String popup_progress_bar_color;
    private boolean onlyWifi;
    /**
     * Set by the SDK after the answer arrives; Gson writes it out in toString like any other
     * field.
     */
    private boolean fromManualCheck;
    private boolean tagApkReady;

    public int getUpdate_level() {
        return update_level;
    }

    public String getNeed_update() {
        return need_update;
    }

    public String getPackname() {
        return packname;
    }

    public String getUpdatelog() {
        return updatelog;
    }

    public String getVersion() {
        return version;
    }

    public String getUser_version() {
        return user_version;
    }

    public String getDownurl() {
        return downurl;
    }

    public String getFilesize() {
        return filesize;
    }

    public String getNew_channel() {
        return new_channel;
    }

    public String getUpdatetype() {
        return updatetype;
    }

    public String getTest_id() {
        return test_id;
    }

    public String getMd5() {
        return md5;
    }

    public String getDiff_downurl() {
        return diff_downurl;
    }

    public String getDiff_file_md5() {
        return diff_file_md5;
    }

    public String getDiff_check_merge_md5() {
        return diff_check_merge_md5;
    }

    public long getDiff_filesize() {
        return diff_filesize;
    }

    public int getDiff_g_ceil() {
        return diff_g_ceil;
    }

    public int getNetworkUpdateMethod() {
        return networkUpdateMethod;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public String getNotice_num() {
        return notice_num;
    }

    public int getDaily_popup_cnt() {
        return daily_popup_cnt;
    }

    public int getNew_user_notice_num() {
        return new_user_notice_num;
    }

    public int getNotice_rank() {
        return notice_rank;
    }

    public int getCan_cancel_rank() {
        return can_cancel_rank;
    }

    public int getIs_popup() {
        return is_popup;
    }

    public int getIs_download_return() {
        return is_download_return;
    }

    public int getCan_ignore() {
        return can_ignore;
    }

    public String getPopup_background() {
        return popup_background;
    }

    public String getPopup_version_color() {
        return popup_version_color;
    }

    public String getPopup_control_color() {
        return popup_control_color;
    }

    public String getPopup_control_text_color() {
        return popup_control_text_color;
    }

    public String getPopup_progress_bar_color() {
        return popup_progress_bar_color;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public boolean isFromManualCheck() {
        return fromManualCheck;
    }

    public void setFromManualCheck(boolean fromManualCheck) {
        this.fromManualCheck = fromManualCheck;
    }

    public boolean isTagApkReady() {
        return tagApkReady;
    }

    public void setTagApkReady(boolean tagApkReady) {
        this.tagApkReady = tagApkReady;
    }

    @Override
    public String toString() {
        // Serializes every field, the two SDK marks included, with a new Gson instance on each
        // call.
        return new Gson().toJson(this);
    }
}
