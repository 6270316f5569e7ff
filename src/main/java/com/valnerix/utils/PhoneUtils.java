/*
 * Validates phone numbers that start with +7 or 8 and have ten more digits, and rewrites them in
 * dashed form.
 */
package com.valnerix.utils;

public class PhoneUtils {
    public static boolean checkValidPhone(String phone) {
        // The whole string must match, so "+79001234567" passes and "+7-900-123-4567" fails.
        return phone.matches("(\\+7|8)\\d{10}");
    }

    // "+79001234567" or "89001234567" -> "+7-900-123-4567"
    public static String formatPhoneToRightFormat(String phone) {
        String d = phone.replaceAll("\\D", "");
        // Input with any digit count other than 11 is returned unchanged.
        if (d.length() != 11) return phone;
        return "+7-" + d.substring(1, 4) + "-" + d.substring(4, 7) + "-" + d.substring(7);
    }
}
