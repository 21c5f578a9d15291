/*
 * Exposes the user's fields through getters only; the two bind flags are stored as ints and read
 * as booleans.
 */
package com.zendevan.library1.model;

import java.io.Serializable;

/**
 * The signed-in user as the user centre gives it.
 */
public class User implements Serializable {
    private int passid;
    private String phone;
    private String email;
    private String avatar;
    private String username;
    private String nickname;
    private int bindPhone;
    private int bindEmail;

    public int getPassid() {
        return passid;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Only the value 1 counts as bound; 0 (the default) or any other number reads as false.
     */
    public boolean isBindPhone() {
        return bindPhone == 1;
    }

    public boolean isBindEmail() {
        return bindEmail == 1;
    }
}
