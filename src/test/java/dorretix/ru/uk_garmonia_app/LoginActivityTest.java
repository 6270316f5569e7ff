/*
 * Drives LoginActivity against a local HousingSite server, which the SiteTest base starts for each
 * test and reaches through the HTTP proxy properties. Tests cover the cold start that loads site
 * settings and forwards to registration, the saved-login fill, password visibility and back, the
 * version gate, a full login that fills the app's tables and preferences, input and server errors,
 * and the dialog for an account whose password changed on the site. Background work is awaited
 * with idleUntil, and results are read from SharedPreferences, database row counts and Robolectric
 * shadows.
 */
package dorretix.ru.uk_garmonia_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.valnerix.ui.others.LastVersionActivity;
import com.valnerix.ui.registration.RegistrationNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import site.HousingSite;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends SiteTest {

    /**
     * The app keeps its settings in the "global_settings" file; tests seed and read it here in the
     * same application the activity uses.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("global_settings", Context.MODE_PRIVATE);
    }

    @Test
    public void startStoresSiteSettingsAndOpensRegistration() {
        // A plain launch without the from_registration extra, so the activity takes the cold-start
        // path: it stores colour, dispatcher flag, menu texts and eight menu_visibility rows, then
        // starts registration and finishes.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("1e88e5", prefs().getString("hex_color", ""));
        assertTrue(prefs().getBoolean("to_show_dispatcher_view", false));
        assertEquals("Показания счетчиков", prefs().getString("menu_counters", ""));
        assertEquals(8, rows("menu_visibility"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_cold_launch", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startFillsSavedLogin() {
        // commit writes synchronously, so the saved login is in place before onCreate reads it;
        // the raw number is then shown through the phone mask.
        prefs().edit().putString("login_pref", "+79001234567").putString("pass_pref", "1111").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("+7-900-123-4567", ((EditText) activity.findViewById(R.id.email)).getText().toString());
        assertEquals("1111", ((EditText) activity.findViewById(R.id.password)).getText().toString());
        // With saved credentials the cold start stays on this screen instead of forwarding.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void siteDownShowsServerErrorDialog() {
        // The proxy port is overwritten again by useSite in the next test's setup, so this only
        // affects the current test.
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("Сервер временно не отвечает", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No settings reached the database, so the menu table stays empty.
        assertEquals(0, rows("menu_visibility"));
    }

    @Test
    public void passwordEyeShowsPasswordAndBackMinimises() {
        LoginActivity activity = start().get();
        EditText pwd = activity.findViewById(R.id.password);
        activity.findViewById(R.id.iv_password_eye).performClick();
        // Each click on the eye toggles between shown and masked password.
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.findViewById(R.id.iv_password_eye).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Back starts the home screen instead of closing, which shows up as a started intent with
        // CATEGORY_HOME.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void tooOldVersionOpensUpdateScreenThenLoadsSettings() throws Exception {
        // The second argument makes the site report version 9.0, which the test expects to be
        // treated as newer than the app; useSite stops the previous site and repoints the proxy
        // port.
        useSite(HousingSite.start(0, "9.0"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LastVersionActivity.class.getName(), next.getComponent().getClassName());
        // Settings are held back while the update screen is open.
        assertEquals(0, rows("menu_visibility"));
        // Returning RESULT_OK from the update screen resumes the start, and the eight menu rows
        // appear.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(8, rows("menu_visibility"));
    }

    @Test
    public void loginSyncsAccountAndOpensMainWindow() {
        // login fills the fields, taps sign-in and waits until CommonActivity is requested; the
        // counts below are what this account's server data writes into each table.
        assertTrue(login("+79001234567", "1111") != null);
        assertEquals(2, rows("table_ls"));
        assertEquals(9, rows("counters_mytishi"));
        assertEquals(2, rows("applications"));
        assertEquals(3, rows("news"));
        assertEquals(2, rows("group_questions"));
        assertEquals(2, rows("bills"));
        assertEquals(3, rows("app_types"));
        assertEquals(2, rows("additionals"));
        assertEquals(1, rows("webcams")); // the camera of this account's house only
        assertEquals("+79001234567", prefs().getString("login_pref", ""));
        // The account numbers are stored as one comma-joined string.
        assertEquals("100001,100002", prefs().getString("personalAccounts_pref", ""));
        assertEquals("Иван Петров", prefs().getString("_fio_", ""));
        assertEquals("1530.50", prefs().getString("sum_debt", ""));
        assertEquals("1", prefs().getString("can_count", ""));
    }

    @Test
    public void loginMistakesAreShown() {
        LoginActivity activity = start().get();
        EditText phone = activity.findViewById(R.id.email), pwd = activity.findViewById(R.id.password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals("Необходимо заполнить номер телефона", ShadowToast.getTextOfLatestToast());
        // Each click below clears the previous mistake: an empty phone gives a toast, a short
        // phone a format toast, a missing password an error on the password field, and a wrong
        // password an error on the phone field plus a dialog that offers registration.
        phone.setText("+7900123");
        activity.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals("Номер телефона необходимо ввести в формате: +7-ХХХ-ХХХ-ХХХХ", ShadowToast.getTextOfLatestToast());
        phone.setText("+79001234567");
        activity.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals("Введите пароль", pwd.getError().toString());
        pwd.setText("9999");
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // The wrong-password answer arrives from a background thread, so the main looper is idled
        // until the error is set.
        idleUntil(() -> phone.getError() != null);
        assertEquals("Неверный логин или пароль", phone.getError().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("зарегистрироваться"));

        pwd.setText(" "); // passes the app's check, the site finds no password
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // The server's reply text is shown as a toast.
        idleUntil(() -> "Не переданы обязательные параметры".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("http.proxyPort", "1"); // the site is down
        activity.findViewById(R.id.email_sign_in_button).performClick();
        idleUntil(() -> "Сервер временно не отвечает".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    // +79007654321's LS 200001 has a new password on the site: the login asks what to do with it
    private Dialog changedLsDialog() {
        LoginActivity activity = start().get();
        ((EditText) activity.findViewById(R.id.email)).setText("+79007654321");
        ((EditText) activity.findViewById(R.id.password)).setText("2222");
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // The wait checks for the changed-account text view, so it passes only once the latest
        // dialog is this one.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_changed_ls_dialog_accs) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Для лицевого счета 200001 был изменен пароль на сайте",
                ((TextView) dialog.findViewById(R.id.tv_changed_ls_dialog_accs)).getText().toString());
        return dialog;
    }

    @Test
    public void changedLsPasswordIsUpdated() {
        // Order matters: the wrong password closes the dialog with an error, a fresh login shows
        // it again, the new password succeeds, and the next login goes through keeping one
        // account.
        assertEquals("Неверный пароль лицевого счета", changeLsPassword("ls3"));
        assertEquals("Успешно изменен пароль", changeLsPassword("ls3new"));
        assertTrue(login("+79007654321", "2222") != null);
        assertEquals(1, rows("table_ls"));
    }

    private String changeLsPassword(String password) {
        Dialog dialog = changedLsDialog();
        // Reset so the wait below sees only the toast from this change, not one left by the login.
        ShadowToast.reset();
        // The change button brings up the password field; ok sends it, and either answer closes
        // the dialog.
        dialog.findViewById(R.id.btn_changed_ls_dialog_change_pass).performClick();
        ((EditText) dialog.findViewById(R.id.et_dialog_change_pass)).setText(password);
        dialog.findViewById(R.id.btn_changed_ls_dialog_change_ok).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(dialog.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changedLsIsUnlinked() {
        Dialog dialog = changedLsDialog();
        dialog.findViewById(R.id.btn_changed_ls_dialog_delete_ls).performClick();
        // Unlinking first asks for confirmation; the positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertEquals("Лицевой счет 200001 отвязан от аккаунта", ShadowToast.getTextOfLatestToast());
        assertTrue(login("+79007654321", "2222") != null);
        // The unlinked account no longer arrives on login, so table_ls is empty.
        assertEquals(0, rows("table_ls"));
    }
}
