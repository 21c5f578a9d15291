/*
 * Holds one public token string and nothing else.
 */
package com.zendevan.library1.model;

public class BindPhoneTicketModel {
    public String token;
}
