package com.zendevan.library1.model;

import java.io.Serializable;

/**
 * A login's answer: the codes that buy a ticket, and what the server asks of the user first.
 */
public class LoginModelV4 implements Serializable {
    public String syncCode;
    public String fp;
    /**
     * May be null; check it before reading isPop or step.
     */
    public ProcessDataV4Model processData;
}
