/*
 * Names months in Russian by one-based number and reads the current month and year from the
 * default-timezone calendar.
 */
package com.valnerix.utils;

import java.util.Calendar;

public class DateUtils {
    private static final String[] MONTHS = {"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль",
            "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};

    public static String getMonthNameByNumber(int month) {
        // Numbers outside 1 to 12, such as 0 or 13, give "" instead of throwing.
        return month >= 1 && month <= 12 ? MONTHS[month - 1] : "";
    }

    public static int getCurrentMonth() {
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, matching getMonthNameByNumber.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static String getCurrentMonthAndYearString() {
        return getMonthNameByNumber(getCurrentMonth()) + " " + getCurrentYear();
    }
}
