/*
 * Shows one request with its comments and lets the user add a comment. The "number" intent extra
 * keys both the applications lookup and the comments query. An is_pay extra of 1 reveals a
 * paid-service line built from two more extras. A new comment goes to the server on a worker
 * thread; on an all-digit answer the UI thread stores it locally under that returned id and
 * appends it to the list.
 */
package com.valnerix.ui.apps;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.ui.others.TechSendActivity;
import com.valnerix.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.valnerix.ui.news.NewsActivity.prefs;

public class AppActivity extends AppCompatActivity {

    private DB db;
    private String number;
    private LinearLayout layoutComments;
    private EditText etComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        layoutComments = findViewById(R.id.layout_app_comments);
        etComment = findViewById(R.id.et_app_comment);
        number = getIntent().getStringExtra("number");
        db = new DB(this);
        db.open();

        Cursor c = db.getDataOwner("applications", "number", number);
        // When no applications row matches the number, the title and text keep their layout
        // defaults.
        if (c.moveToFirst()) {
            ((TextView) findViewById(R.id.tv_app_title)).setText("Заявка №" + number + ": " + c.getString(c.getColumnIndex("tema")));
            ((TextView) findViewById(R.id.tv_app_text)).setText(c.getString(c.getColumnIndex("text")));
        }
        c.close();
        if (getIntent().getIntExtra("is_pay", 0) == 1) {
            TextView tvPaid = findViewById(R.id.tv_app_paid);
            tvPaid.setText("Платная услуга: " + getIntent().getStringExtra("paid_service_text") + ", " + getIntent().getStringExtra("paid_sum") + " руб.");
            tvPaid.setVisibility(View.VISIBLE);
        }
        c = db.getDataOwner("comments", "id_app", number);
        while (c.moveToNext())
            addComment(c.getString(c.getColumnIndex("author")), c.getString(c.getColumnIndex("date")), c.getString(c.getColumnIndex("text")));
        c.close();

        findViewById(R.id.btn_app_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment(etComment.getText().toString().trim());
            }
        });
    }

    /**
     * Appends one comment as a plain TextView at the end of layoutComments, so stored comments
     * appear in cursor order and newly sent ones below them.
     */
    private void addComment(String author, String date, String text) {
        TextView tv = new TextView(this);
        tv.setPadding(0, 16, 0, 0);
        tv.setText(author + ", " + date + "\n" + text);
        layoutComments.addView(tv);
    }

    private void sendComment(final String text) {
        if (text.isEmpty()) {
            ToastUtils.showToast(this, "Введите текст комментария");
            return;
        }
        final SharedPreferences p = prefs(this);
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String answer = new Server(AppActivity.this).send_comm(number, p.getString("login_push", ""), text);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-numeric answer is shown as an error and the typed text stays in
                        // the field, ready to be sent again.
                        if (!answer.matches("\\d+")) {
                            ToastUtils.showToast(AppActivity.this, TechSendActivity.errorText(answer));
                            return;
                        }
                        // The stored date is the device's current time, not a time returned by the
                        // server.
                        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
                        String fio = p.getString("_fio_", "");
                        String idAccount = p.getString("id_account_push", "");
                        // Saves the comment locally under the id the server returned, so reopening
                        // this screen lists it without a re-sync.
                        db.addCom(Integer.parseInt(answer), Integer.parseInt(number), text, date, idAccount, fio, idAccount, "0");
                        addComment(fio, date, text);
                        etComment.setText("");
                    }
                });
            }
        }).start();
    }
}
