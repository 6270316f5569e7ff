/*
 * Writes error logs tagged with the class's simple name and debug logs tagged "app"; a null
 * message is logged as "null".
 */
package com.valnerix.utils;

import android.util.Log;

public class Logger {
    public static void errorLog(Class<?> cls, String message) {
        Log.e(cls.getSimpleName(), String.valueOf(message));
    }

    public static void plainLog(String message) {
        Log.d("app", String.valueOf(message));
    }
}
