/*
 * Sends a free-text message with the stored login on a worker thread and closes on an "ok" reply.
 * The class also holds the static helpers other screens use for any reply other than "ok".
 * errorText picks the message and showError shows it in a dialog with the stored accent color.
 */
package com.valnerix.ui.others;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.utils.DialogCreator;
import com.valnerix.utils.ToastUtils;

public class TechSendActivity extends Activity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_send);
        final EditText etText = findViewById(R.id.et_tech_text);
        findViewById(R.id.btn_tech_send).setOnClickListener(v -> {
            // Trimmed, so a message of only spaces counts as empty.
            final String text = etText.getText().toString().trim();
            if (text.isEmpty()) {
                ToastUtils.showToast(this, "Введите текст сообщения");
                return;
            }
            // Read on the main thread before the worker starts; "" when no login is stored.
            final String login = getSharedPreferences("global_settings", MODE_PRIVATE).getString("login_push", "");
            new Thread(() -> {
                String answer = new Server(this).sendTechMessage(login, text);
                handler.post(() -> {
                    if (answer.equals("ok")) {
                        ToastUtils.showToast(this, "Сообщение отправлено");
                        finish();
                    } else
                        showError(this, answer);
                });
            }).start();
        });
    }

    /** The site's "error: …" text, or "server down" for anything else. */
    public static String errorText(String answer) {
        // "error: bad code" gives "bad code", "error" alone is returned as is, and any reply not
        // starting with "error" gives the server-unavailable text. replace removes every "error: "
        // in the reply, not just the first.
        return answer.startsWith("error") ? answer.replace("error: ", "") : "Сервер временно не отвечает";
    }

    /** The site's answer as errorText tells it, in the error dialog. */
    public static void showError(Activity activity, String answer) {
        // No dialog for a finishing activity, since a dialog shown on a closing window can fail.
        // The color default gives parseColor a valid value when hex_color is unset.
        if (!activity.isFinishing())
            DialogCreator.showErrorCustomDialog(activity, errorText(answer), activity.getSharedPreferences("global_settings", MODE_PRIVATE)
                    .getString("hex_color", "23b6ed"));
    }
}
