package com.zendevan;

/**
 * UserCenterSDK Init afterwards the callback
 */
public abstract class UcInitCallBack {

    /**
     * 初始化结果
     */
    public abstract void initResult(int code, String message);

    /**
     * Optional hook; by default nothing happens.
     */
    public void permissionRefused(){}

}
