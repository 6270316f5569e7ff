/*
 * Parses a packed string of meter readings into rows sorted newest date first.
 */
package com.valnerix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class CounterValueExtractor {
    // "date---value---sendError[---errorText];..." -> rows {date, value, sendError[, errorText]}, newest date first
    public static ArrayList<String[]> getArrayFromStringValues(String values) {
        ArrayList<String[]> list = new ArrayList<>();
        for (String item : values.split(";"))
            if (item.split("---").length > 2) list.add(item.split("---"));
        // A new SimpleDateFormat is made on each call, because one instance is not safe to share
        // between threads.
        final SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
        // b is compared to a, so later dates come first; dates that fail to parse count as 0 and
        // sort last.
        Collections.sort(list, (a, b) -> Long.compare(time(f, b[0]), time(f, a[0])));
        return list;
    }

    private static long time(SimpleDateFormat f, String date) {
        try {
            return f.parse(date).getTime();
        } catch (ParseException e) {
            // 0 makes an unreadable date sort as the oldest.
            return 0;
        }
    }
}
