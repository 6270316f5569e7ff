/*
 * Lenient parsers that return 0 or false instead of throwing, plus an email pattern check.
 */
package com.valnerix.utils;

import android.util.Patterns;

public class StringUtils {
    public static int convertStringToInteger(String s) {
        // Blank text, non-numeric text or null (the NPE from trim) all give 0.
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean convertStringToBoolean(String s) {
        // Only "1" or "true" in any case is true; null gives false.
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static boolean checkIsEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static double fixIncorrectDoubleValuesFromString(String s) {
        try {
            // Accepts a comma decimal, so "112,5" parses to 112.5. Unparsable text gives 0.
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }
}
