package com.zendevan.library1.model;

/**
 * Where a forgotten password can be recovered: the account's phone and email.
 */
public class PhoneEmailData {
    /**
     * Getters only; any field may be null when the account lacks it.
     */
    private String email;
    private String phone;
    private String username;

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getUsername() {
        return username;
    }
}
