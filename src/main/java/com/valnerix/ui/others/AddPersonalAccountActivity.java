/*
 * Links another personal account to the logged-in account. The typed number and password are
 * checked, then sent on a worker thread. On an "ok" reply, still on that thread, the local account
 * table and the stored list of account numbers are refreshed. The result then goes to the main
 * thread as a toast and finish, or as TechSendActivity.showError. syncAccounts is static and needs
 * only a Server, an opened DB, the preferences and the login.
 */
package com.valnerix.ui.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.parsers.LsParser;
import com.valnerix.utils.Logger;
import com.valnerix.utils.ToastUtils;

import org.json.JSONObject;

public class AddPersonalAccountActivity extends Activity {

    /**
     * Created with the activity on the main thread, so its posts run where toasts, dialogs and
     * finish are allowed.
     */
    private final Handler handler = new Handler();

    // Only the login is needed to link an account; the other values are kept in the signature callers use
    public static Intent newIntent(Context context, String login, String password, String isCons, String idAccount, String token) {
        return new Intent(context, AddPersonalAccountActivity.class).putExtra("login", login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ls);
        final EditText etNumber = findViewById(R.id.et_add_ls_number);
        final EditText etPassword = findViewById(R.id.et_add_ls_password);
        // getStringExtra returns null when the screen was started without newIntent's extra.
        final String login = getIntent().getStringExtra("login");
        findViewById(R.id.btn_add_ls_send).setOnClickListener(v -> {
            // The number is trimmed but the password is not, so spaces in a password are sent as
            // typed.
            final String ident = etNumber.getText().toString().trim();
            final String pwd = etPassword.getText().toString();
            // The number is checked first: with both fields empty, only the number message is
            // shown.
            if (ident.isEmpty() || pwd.isEmpty()) {
                ToastUtils.showToast(this, ident.isEmpty() ? "Введите номер лицевого счета" : "Введите пароль лицевого счета");
                return;
            }
            new Thread(() -> {
                Server server = new Server(this);
                String answer = server.addIdent(login, ident, pwd);
                if (answer.equals("ok")) {
                    DB db = new DB(this);
                    db.open();
                    // Runs before the post, so the table and preferences are refreshed by the time
                    // the success toast appears and the screen finishes.
                    syncAccounts(server, db, getSharedPreferences("global_settings", MODE_PRIVATE), login);
                }
                handler.post(() -> {
                    if (answer.equals("ok")) {
                        ToastUtils.showToast(this, "Лицевой счет " + ident + " добавлен");
                        finish();
                    } else
                        TechSendActivity.showError(this, answer);
                });
            }).start();
        });
    }

    /** Re-reads the account's personal accounts from the site into table_ls and personalAccounts_pref. */
    public static void syncAccounts(Server server, DB db, SharedPreferences prefs, String login) {
        // A reply of exactly "xxx" is not parsed; any other text goes to LsParser.parseJsonAccs.
        String lsList = server.getLsList(login);
        if (!lsList.equals("xxx"))
            LsParser.parseJsonAccs(db, lsList);
        try {
            // Example: {"data":["123","456"]} joins to "\"123\",\"456\"", and removing the quotes
            // leaves "123,456". A numeric array [123,456] gives "123,456" directly.
            String idents = new JSONObject(server.getAccountIdents(login)).getJSONArray("data").join(",").replace("\"", "");
            // commit writes synchronously, which is acceptable here because this runs on the
            // caller's worker thread.
            prefs.edit().putString("personalAccounts_pref", idents).commit();
        } catch (Exception e) {
            Logger.errorLog(AddPersonalAccountActivity.class, e.getMessage());
        }
    }
}
