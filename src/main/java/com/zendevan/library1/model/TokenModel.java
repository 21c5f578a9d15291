/*
 * Holds a single public token string and nothing more.
 */
package com.zendevan.library1.model;

public class TokenModel {
    public String token;
}
