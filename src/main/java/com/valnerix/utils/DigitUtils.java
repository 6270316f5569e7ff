/*
 * Formats a double with two decimals and a comma, so 112.5 becomes "112,50".
 */
package com.valnerix.utils;

import java.util.Locale;

public class DigitUtils {
    public static String roundDigit(double value) {
        return String.format(Locale.US, "%.2f", value).replace('.', ',');
    }
}
