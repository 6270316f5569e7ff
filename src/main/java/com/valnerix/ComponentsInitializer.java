/*
 * Global mutable slots set elsewhere; Server.get prefixes every request URL with SITE_ADRR.
 */
package com.valnerix;

import android.appwidget.AppWidgetProvider;

public class ComponentsInitializer {
    public static Package loginActivity;
    public static String SITE_ADRR;
    public static String firebaseToken;
    public static Package appWidget;
    public static AppWidgetProvider appWidgetProvider;
}
