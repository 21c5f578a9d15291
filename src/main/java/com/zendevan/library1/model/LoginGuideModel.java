package com.zendevan.library1.model;

import java.io.Serializable;

/**
 * The account-cancel guide: how the user proves the account (pwd, phone or noway).
 */
public class LoginGuideModel implements Serializable {
    public String logoffWay;
    public String logoffType;
    /**
     * All four stay strings as given; nothing here parses regTime or phone.
     */
    public String regTime;
    public String phone;
}
