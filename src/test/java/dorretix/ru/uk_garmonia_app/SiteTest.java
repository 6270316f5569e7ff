package dorretix.ru.uk_garmonia_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.valnerix.DB;
import com.valnerix.ui.CommonActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import site.HousingSite;

// Base of the screen tests: the site stand-in runs for each test, the app reaches it through the HTTP proxy settings.
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {
    protected HousingSite site;

    @Before
    public void startSite() throws Exception {
        useSite(HousingSite.start(0));
    }

    @After
    public void stopSite() {
        site.stop();
    }

    protected void useSite(HousingSite newSite) {
        if (site != null) site.stop();
        site = newSite;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.port()));
    }

    // The login screen as the registration screen opens it: it stays open, fields empty.
    protected ActivityController<LoginActivity> start() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("from_registration", true)).setup();
    }

    protected CommonActivity login(String phone, String pwd) {
        LoginActivity activity = start().get();
        ((EditText) activity.findViewById(R.id.email)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(pwd);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        ComponentName common = new ComponentName(activity, CommonActivity.class);
        Intent[] found = {null};
        idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; )
                if (common.equals(i.getComponent())) found[0] = i;
            return found[0] != null;
        });
        return Robolectric.buildActivity(CommonActivity.class, found[0]).setup().get();
    }

    // The screen `from` asked to start, built and shown, with the work it posted run.
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    // The number of rows in a table of the app's database.
    protected static int rows(String table) {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.getDataFromTable(table);
        int n = c.getCount();
        c.close();
        return n;
    }

    // Runs the main looper until done (background threads post their results there); fails after 20 s.
    protected void idleUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }
}
