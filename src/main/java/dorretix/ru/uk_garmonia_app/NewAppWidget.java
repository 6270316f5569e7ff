package dorretix.ru.uk_garmonia_app;

import android.appwidget.AppWidgetProvider;

/**
 * Home-screen widget provider handed to the library through ComponentsInitializer.
 */
public class NewAppWidget extends AppWidgetProvider {
}
