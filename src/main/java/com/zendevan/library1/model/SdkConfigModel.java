package com.zendevan.library1.model;

import java.io.Serializable;

/**
 * The SDK switches of the cloud config (1 is on); refreshTime is in seconds.
 */
public class SdkConfigModel implements Serializable {
    public int needShanyan;
    public int quietLogin;
    public int protocolStatus;
    public long refreshTime;
    public String codeRule;

    /**
     * For each switch, only exactly 1 is on; 0, unset or any other number reads off.
     */
    public boolean isNeedShanyan() {
        return needShanyan == 1;
    }

    public boolean isQuietLogin() {
        return quietLogin == 1;
    }

    public boolean isProtocolStatus() {
        return protocolStatus == 1;
    }

    /**
     * Seconds: multiply by 1000 before comparing with a millisecond clock.
     */
    public long getRefreshTime() {
        return refreshTime;
    }
}
