package com.zendevan;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks and display forms of phone numbers (11 digits starting with 1) and emails.
 */
public class PhoneUtils {
    /**
     * Exactly 11 digits starting with 1: "13812345678" matches, "+8613812345678" does not.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * The domain needs at least one dot, so "a@b" fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    /**
     * As isPhoneNumber, for a number typed with spaces.
     */
    public static boolean isValidPhone(String phone) {
        // Only spaces are removed: "138 1234 5678" passes, "138-1234-5678" does not.
        return phone != null && isPhoneNumber(phone.replace(" ", ""));
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    /**
     * A phone as 138****5678, an email as maskEmail does; anything else unchanged.
     */
    public static String maskAccount(String account) {
        if (isPhoneNumber(account)) {
            // Keeps the first 3 and last 4 digits: 13812345678 gives 138****5678.
            return account.substring(0, 3) + "****" + account.substring(7);
        }
        if (isEmail(account)) {
            return maskEmail(account);
        }
        return account;
    }

    /**
     * Keeps the first two letters of the name and the domain: ab***@example.com.
     */
    public static String maskEmail(String email) {
        if (!isEmail(email)) {
            return email;
        }
        int at = email.indexOf('@');
        return email.substring(0, Math.min(2, at)) + "***" + email.substring(at);
    }

    /**
     * A phone in groups: 138 1234 5678.
     */
    public static String formatPhone(String phone) {
        if (!isPhoneNumber(phone)) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }
}
