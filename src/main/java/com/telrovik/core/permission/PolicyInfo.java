/*
 * Serializable holder for the privacy policy and user agreement links and the texts shown with
 * them. It has public fields only, with no behavior.
 */
package com.telrovik.core.permission;

import java.io.Serializable;

public class PolicyInfo implements Serializable {
    public String privacyPolicyLink;
    public String userAgreementLink;
    public String text;
    public String title;
    public String appNameHolder;
    public String replaceHolder;

    public String privacyPolicyText;
    public String userAgreementText;
    public String teenagerText;
    public String retentionText;
    public String supplementText;
    public String privacySummaryText;
}
