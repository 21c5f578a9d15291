/*
 * Holds two public string fields, token and avatarUrl, with no logic.
 */
package com.zendevan.library1.model;

public class CommonEntity {
    public String token;
    public String avatarUrl;
}
