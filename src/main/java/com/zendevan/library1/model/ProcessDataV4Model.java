package com.zendevan.library1.model;

import java.io.Serializable;

/**
 * A step the server asks for after login: isPop "1" with step "phonebind" or "pwdset".
 */
public class ProcessDataV4Model implements Serializable {
    /**
     * String flags: test isPop against "1" with equals, not ==.
     */
    public String isPop;
    public String step;
    public String skip;
    public String subType;
}
