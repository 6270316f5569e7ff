/*
 * Form for creating a new request. onCreate fills a spinner with request-type names from the
 * app_types table, and typeIds keeps the matching ids in the same order, so a spinner position
 * maps straight to an id. send runs the server call on a worker thread and re-syncs the
 * applications table when the server answers with a number. It then posts the result back to the
 * UI thread through a Handler created there.
 */
package com.valnerix.ui.apps;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.parsers.AppsParser;
import com.valnerix.ui.others.TechSendActivity;
import com.valnerix.utils.ToastUtils;

import java.util.ArrayList;

import static com.valnerix.ui.news.NewsActivity.prefs;

public class AddApplicationActivity extends AppCompatActivity {

    /**
     * Parallel to the spinner's names list: index i here is the id of the spinner item at position
     * i, so both lists are filled in the same cursor loop and must stay in step.
     */
    private final ArrayList<String> typeIds = new ArrayList<>();
    private DB db;
    private Spinner spType;
    private EditText etText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app);
        spType = findViewById(R.id.sp_add_app_type);
        etText = findViewById(R.id.et_add_app_text);
        db = new DB(this);
        db.open();

        ArrayList<String> names = new ArrayList<>();
        Cursor c = db.getDataFromTable("app_types");
        while (c.moveToNext()) {
            typeIds.add(c.getString(c.getColumnIndex("id")));
            names.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        spType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));

        findViewById(R.id.btn_add_app_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(etText.getText().toString().trim());
            }
        });
    }

    private void send(final String text) {
        // Returning when typeIds is empty also keeps the get below from being reached while the
        // spinner has no item to select.
        if (text.isEmpty() || typeIds.isEmpty()) {
            ToastUtils.showToast(this, "Введите текст заявки");
            return;
        }
        final String typeId = typeIds.get(spType.getSelectedItemPosition());
        final SharedPreferences p = prefs(this);
        // Created on the UI thread, so the posted Runnable runs there and can show toasts and call
        // finish.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String login = p.getString("login_push", ""), pwd = p.getString("pass_push", "");
                Server server = new Server(AddApplicationActivity.this);
                final String answer = server.add_app(login, pwd, typeId, text);
                // Only an all-digit answer counts as success; it is the new request's number, so
                // an answer of "1532" produces the toast for request №1532.
                if (answer.matches("\\d+")) {
                    // re-sync the requests so that the new one is in the table
                    AppsParser.replaceApps(db, server.get_apps(login, pwd, "All", p.getString("isCons_push", "")), login);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer.matches("\\d+")) {
                            ToastUtils.showToast(AddApplicationActivity.this, "Заявка №" + answer + " создана");
                            finish();
                        } else
                            ToastUtils.showToast(AddApplicationActivity.this, TechSendActivity.errorText(answer));
                    }
                });
            }
        }).start();
    }
}
