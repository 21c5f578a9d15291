package com.zendevan.library1.model;

/**
 * The ticket answer; i is the cookie.
 */
public class TicketModelV4 {
    /**
     * Status fields stay strings as sent; compare them with equals.
     */
    public String tokenStatus;
    public String ticketStatus;
    public String ticket;
    public String syncCode;
    public String fp;
    public String i;
}
