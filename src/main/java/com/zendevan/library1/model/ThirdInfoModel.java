/*
 * Wraps a ThirdNickName in its single public field, thirdInfo.
 */
package com.zendevan.library1.model;

public class ThirdInfoModel {
    public ThirdNickName thirdInfo;
}
