/*
 * Holds one boolean status flag, which is false unless set.
 */
package com.zendevan.library1.model;

public class LoginOutModel {
    public boolean status;
}
