/*
 * Login screen for the consultant account. enter validates the fields, then a worker thread
 * authenticates. A semicolon-separated answer not starting with "error" counts as success. sync
 * then stores the answer's fields and the credentials in global_settings, registers the push
 * token, and refreshes accounts and requests before the UI thread opens CommonActivity. Other
 * answers map to a field error, a toast or the shared error display.
 */
package com.valnerix.ui.login_dispatcher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.valnerix.ComponentsInitializer;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.parsers.AppsParser;
import com.valnerix.ui.CommonActivity;
import com.valnerix.ui.others.AddPersonalAccountActivity;
import com.valnerix.ui.others.TechSendActivity;
import com.valnerix.utils.ToastUtils;


public class LoginDispatcherActivity extends Activity {

    // prefs keys of the authenticateAccount answer's fields, by position (as LoginActivity stores them)
    private static final String[] KEYS = {"start_day", "end_day", "can_count", "mail_pref", "id_account_push", null,
            "_fio_", "history_count", null, "address_param", "phone", "to_extract_pays", null, "meetings_turn_on"};

    private final Handler handler = new Handler();
    private EditText etLogin;
    private EditText etPassword;
    private SharedPreferences sPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_dispatcher);
        etLogin = findViewById(R.id.et_dispatcher_login);
        etPassword = findViewById(R.id.et_dispatcher_password);
        sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        // Fields are prefilled only after an earlier consultant login stored is_entered_as_cons as
        // "1".
        if (sPref.getString("is_entered_as_cons", "0").equals("1")) {
            etLogin.setText(sPref.getString("login_pref", ""));
            etPassword.setText(sPref.getString("pass_pref", ""));
        }
        findViewById(R.id.btn_dispatcher_enter).setOnClickListener(v -> enter());
    }

    private void enter() {
        final String login = etLogin.getText().toString().trim();
        final String pwd = etPassword.getText().toString();
        // Login is checked first, so when both fields are empty only the login field shows an
        // error.
        if (login.isEmpty() || pwd.isEmpty()) {
            (login.isEmpty() ? etLogin : etPassword).setError(getString(login.isEmpty() ? R.string.error_field_required : R.string.error_invalid_password));
            return;
        }
        new Thread(() -> {
            Server server = new Server(this);
            String answer = server.authenticateAccount(login, pwd);
            // Success needs both a ';' and no "error" prefix. sync also runs on this worker
            // thread, so all its network and database work ends before the UI reacts.
            boolean ok = answer.contains(";") && !answer.startsWith("error");
            if (ok)
                sync(server, login, pwd, answer.split(";"));
            handler.post(() -> {
                if (ok) {
                    startActivity(new Intent(this, CommonActivity.class));
                    finish();
                } else if (answer.equals("2"))
                    etPassword.setError(getString(R.string.error_incorrect_password));
                else if (answer.equals("1"))
                    ToastUtils.showToast(this, "Не переданы обязательные параметры");
                else
                    TechSendActivity.showError(this, answer);
            });
        }).start();
    }

    private void sync(Server server, String login, String pwd, String[] fields) {
        String token = ComponentsInitializer.firebaseToken;
        SharedPreferences.Editor ed = sPref.edit();
        // Field i goes to KEYS[i], null keys skip a position, and keys past the answer's length
        // get "". A 10-field answer, for example, leaves phone, to_extract_pays and
        // meetings_turn_on empty.
        for (int i = 0; i < KEYS.length; i++)
            if (KEYS[i] != null)
                ed.putString(KEYS[i], i < fields.length ? fields[i] : "");
        // Committed before regIdCons reads id_account_push back from sPref. isCons_push set to "1"
        // is the flag AppsActivity later hands its adapter.
        ed.putString("login_pref", login).putString("pass_pref", pwd).putString("login_push", login)
                .putString("pass_push", pwd).putString("isCons_push", "1").putString("is_entered_as_cons", "1")
                .putString("token_firebase", token).commit();
        server.regIdCons(sPref.getString("id_account_push", ""), token);

        DB db = new DB(this);
        db.open();
        AddPersonalAccountActivity.syncAccounts(server, db, sPref, login);
        // The "1" here matches the isCons_push value just stored, the same flag
        // AddApplicationActivity passes when it re-syncs requests.
        AppsParser.replaceApps(db, server.get_apps(login, pwd, "All", "1"), login);
    }
}
