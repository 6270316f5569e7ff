/*
 * Walks the app's first screens against a local HousingSite and prints what they show, asserting
 * nothing. Each pass builds the screen the previous one asked for, runs its posted work, then
 * prints the visible texts of its window and of a showing dialog. The site is stopped in finally,
 * so a failing screen does not leave the server running.
 */
package dorretix.ru.uk_garmonia_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import site.HousingSite;

/**
 * The start example (README): the host's part only. Starts the site stand-in, points the app at it with the proxy
 * setting, starts LoginActivity, then each activity the app asks to start, and prints what each screen shows.
 * Run by name: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HousingSite site = HousingSite.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.port()));
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            Class<? extends Activity> screen = LoginActivity.class;
            // Stops after five screens or when a screen requests no next activity;
            // getNextStartedActivity takes the intent off the queue, so each is followed once.
            for (int i = 0; i < 5 && intent != null; i++) {
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                // Runs work the screen posted during setup before it is printed.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("== " + activity.getClass().getSimpleName());
                print(activity.getWindow().getDecorView());
                // The latest dialog may belong to an earlier screen and be closed, hence the
                // isShowing check.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("-- dialog");
                    print(dialog.getWindow().getDecorView());
                }
                intent = shadowOf(activity).getNextStartedActivity();
                // The next screen's class is loaded from the intent's component name.
                screen = intent == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
        } finally {
            site.stop();
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field prints its hint in brackets, so hints can be told apart from entered
            // text.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0)
                System.out.println(tv.getText().length() > 0 ? text : "[" + text + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
