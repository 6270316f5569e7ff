/*
 * Tests of the flows around login: registration, password recovery, support messages, dispatcher
 * login, the update screen and linking a personal account. Results are checked against the test
 * site (site.sms, site.techMessages), the "global_settings" preferences and database tables.
 * authenticate() logs in straight through Server, so a password sent by SMS can be shown to work.
 * dialog() returns the latest AlertDialog's message, or null when no dialog was shown.
 */
package com.valnerix.ui.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.EditText;

import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.ui.CommonActivity;
import com.valnerix.ui.login_dispatcher.LoginDispatcherActivity;
import com.valnerix.ui.registration.RegistrationNewActivity;

import dorretix.ru.uk_garmonia_app.LoginActivity;
import dorretix.ru.uk_garmonia_app.SiteTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import site.HousingSite;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends SiteTest {

    /**
     * Uses the same preferences file the app reads and writes, so the tests can inspect saved
     * login data.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("global_settings", Context.MODE_PRIVATE);

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    // the login screen's links react to touch, not click
    private static void touch(Activity a, int id) {
        // Sends a single ACTION_UP at (0, 0) with no ACTION_DOWN before it; the links act on that
        // release.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns the CharSequence message into a String that can be compared with
        // equals.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static String authenticate(String login, String pwd) {
        // Authenticates directly against the site, outside the UI; the reply is plain text with
        // ";"-separated fields.
        return new Server(RuntimeEnvironment.getApplication()).authenticateAccount(login, pwd);
    }

    @Test
    public void registrationOnColdLaunchCreatesAccountAndReturnsToLogin() {
        // On a cold launch the login screen goes straight on to registration, which next() then
        // builds.
        LoginActivity cold = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistrationNewActivity reg = next(cold, RegistrationNewActivity.class).get();
        reg.findViewById(R.id.btn_reg_send).performClick();
        assertEquals("Необходимо заполнить номер телефона", ShadowToast.getTextOfLatestToast());
        // "+7900123" is too short, so the format message names the expected +7-ХХХ-ХХХ-ХХХХ form.
        type(reg, R.id.et_reg_phone, "+7900123");
        reg.findViewById(R.id.btn_reg_send).performClick();
        assertEquals("Номер телефона необходимо ввести в формате: +7-ХХХ-ХХХ-ХХХХ", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_reg_phone, "+79001234567");
        reg.findViewById(R.id.btn_reg_send).performClick();
        // With a valid phone, the name is the next required field.
        assertEquals("Введите имя", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_reg_name, "Анна");
        reg.findViewById(R.id.btn_reg_send).performClick();
        // The number of the account already on the site is refused in a dialog from the site's
        // reply.
        idleUntil(() -> "Этот номер уже зарегистрирован".equals(dialog()));

        type(reg, R.id.et_reg_phone, "+79005550011");
        // The field turns the typed digits into +7-XXX-XXX-XXXX as they are set.
        assertEquals("+7-900-555-0011", ((EditText) reg.findViewById(R.id.et_reg_phone)).getText().toString());
        reg.findViewById(R.id.btn_reg_send).performClick();
        idleUntil(reg::isFinishing);
        LoginActivity login = next(reg, LoginActivity.class).get();
        // The login screen that registration opens has the new phone prefilled.
        assertEquals("+7-900-555-0011", ((EditText) login.findViewById(R.id.email)).getText().toString());
        // site.sms is keyed by the digits without the '+', and the password sent there must log in
        // as Анна.
        assertTrue(authenticate("+79005550011", site.sms.get("79005550011")).contains(";Анна;"));
    }

    @Test
    public void registrationLinkGoesBackToLogin() {
        RegistrationNewActivity reg = next(Robolectric.buildActivity(LoginActivity.class).setup().get(),
                RegistrationNewActivity.class).get();
        reg.findViewById(R.id.tv_reg_login).performClick();
        assertTrue(reg.isFinishing());
        // A registration reached on a cold launch finishes and starts LoginActivity with
        // from_registration set.
        assertTrue(next(reg, LoginActivity.class).get().getIntent().getBooleanExtra("from_registration", false));

        // When registration is opened from the login screen, its link only finishes it, and no new
        // screen starts.
        LoginActivity login = start().get();
        touch(login, R.id.txt_registration);
        reg = next(login, RegistrationNewActivity.class).get();
        reg.findViewById(R.id.tv_reg_login).performClick();
        assertTrue(reg.isFinishing());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void passwordRecoverySendsNewPassword() {
        LoginActivity login = start().get();
        touch(login, R.id.txt_forgot_pass);
        PasswordRecoveryActivity rec = next(login, PasswordRecoveryActivity.class).get();
        rec.findViewById(R.id.btn_recovery_send).performClick();
        assertEquals("Необходимо заполнить номер телефона", ShadowToast.getTextOfLatestToast());
        type(rec, R.id.et_recovery_phone, "+79009999999");
        rec.findViewById(R.id.btn_recovery_send).performClick();
        // An unknown number gets the site's "user not found" dialog.
        idleUntil(() -> "Пользователь не найден".equals(dialog()));

        // The 8-prefixed form reaches the same account as +79001234567.
        type(rec, R.id.et_recovery_phone, "89001234567");
        rec.findViewById(R.id.btn_recovery_send).performClick();
        idleUntil(rec::isFinishing);
        assertEquals("Новый пароль отправлен в SMS", ShadowToast.getTextOfLatestToast());
        // The new password from the SMS must log in to the existing account.
        assertTrue(authenticate("+79001234567", site.sms.get("79001234567")).contains(";Иван Петров;"));
    }

    @Test
    public void supportMessageIsStoredOnSite() {
        CommonActivity common = login("+79001234567", "1111");
        common.findViewById(R.id.tv_main_client_tech).performClick();
        TechSendActivity tech = next(common, TechSendActivity.class).get();
        tech.findViewById(R.id.btn_tech_send).performClick();
        assertEquals("Введите текст сообщения", ShadowToast.getTextOfLatestToast());
        type(tech, R.id.et_tech_text, "Не приходит квитанция");
        tech.findViewById(R.id.btn_tech_send).performClick();
        idleUntil(tech::isFinishing);
        // The site records the message as "login: text".
        assertEquals("[+79001234567: Не приходит квитанция]", site.techMessages.toString());
    }

    @Test
    public void dispatcherLoginSyncsAllRequestsAndIsRemembered() {
        LoginActivity login = start().get();
        login.findViewById(R.id.btn_login_dispatcher_enter).performClick();
        LoginDispatcherActivity disp = next(login, LoginDispatcherActivity.class).get();
        EditText etLogin = disp.findViewById(R.id.et_dispatcher_login), etPwd = disp.findViewById(R.id.et_dispatcher_password);
        disp.findViewById(R.id.btn_dispatcher_enter).performClick();
        // An empty login is refused by an error on the login field.
        assertEquals("Обязательное поле", etLogin.getError().toString());
        etLogin.setText("disp");
        etPwd.setText("0000");
        disp.findViewById(R.id.btn_dispatcher_enter).performClick();
        idleUntil(() -> etPwd.getError() != null);
        // A wrong password is refused by the site; the error arrives later and is shown on the
        // password field.
        assertEquals("Неверный логин или пароль", etPwd.getError().toString());

        etPwd.setText("3333");
        disp.findViewById(R.id.btn_dispatcher_enter).performClick();
        idleUntil(disp::isFinishing);
        // A successful dispatcher login finishes this screen and opens the main screen.
        next(disp, CommonActivity.class);
        // The dispatcher flag and name are saved under "isCons_push" and "_fio_".
        assertEquals("1", prefs.getString("isCons_push", ""));
        assertEquals("Диспетчер Ольга", prefs.getString("_fio_", ""));
        assertEquals(2, rows("applications")); // the residents' requests: a dispatcher has none of his own

        login = start().get();
        disp = next(login, LoginDispatcherActivity.class).get();
        // On the next launch the dispatcher screen is prefilled with the saved login and password.
        assertEquals("disp", ((EditText) disp.findViewById(R.id.et_dispatcher_login)).getText().toString());
        assertEquals("3333", ((EditText) disp.findViewById(R.id.et_dispatcher_password)).getText().toString());
    }

    @Test
    public void updateScreenLetsLoginGoOn() throws Exception {
        // Switches to a site that reports version "9.0", which makes the login screen open the
        // update screen.
        useSite(HousingSite.start(0, "9.0"));
        LoginActivity login = start().get();
        // The intent is kept so a result can be handed back to the login screen for it.
        Intent intent = shadowOf(login).peekNextStartedActivity();
        LastVersionActivity last = next(login, LastVersionActivity.class).get();
        // No colour is saved while the update screen holds up the login.
        assertEquals("", prefs.getString("hex_color", ""));
        last.findViewById(R.id.btn_last_version_ok).performClick();
        assertTrue(last.isFinishing());
        // Once the update screen returns RESULT_CANCELED, login goes on and stores the colour
        // "1e88e5".
        shadowOf(login).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals("1e88e5", prefs.getString("hex_color", ""));
    }

    @Test
    public void addedPersonalAccountIsSynced() {
        CommonActivity common = login("+79001234567", "1111");
        common.findViewById(R.id.tv_main_personal_accs_add).performClick();
        AddPersonalAccountActivity add = next(common, AddPersonalAccountActivity.class).get();
        add.findViewById(R.id.btn_add_ls_send).performClick();
        // The number and the password are checked in that order, each with its own toast.
        assertEquals("Введите номер лицевого счета", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_add_ls_number, "300001");
        add.findViewById(R.id.btn_add_ls_send).performClick();
        assertEquals("Введите пароль лицевого счета", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_add_ls_password, "wrong");
        add.findViewById(R.id.btn_add_ls_send).performClick();
        // A wrong password gets the site's refusal as a dialog.
        idleUntil(() -> dialog() != null);

        type(add, R.id.et_add_ls_password, "ls4");
        add.findViewById(R.id.btn_add_ls_send).performClick();
        idleUntil(add::isFinishing);
        // The linked accounts are stored comma-separated in order, with the new one last.
        assertEquals("100001,100002,300001", prefs.getString("personalAccounts_pref", ""));
        // The local table holds all three accounts after the sync.
        assertEquals(3, rows("table_ls"));
    }
}
