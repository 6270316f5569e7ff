/*
 * Requests a new password for a phone number. The field is masked while typing and validated by
 * RegistrationNewActivity.checkedPhone. The request runs on a worker thread and its reply is
 * handled on the main thread: "ok" shows a toast and closes the screen, and anything else goes to
 * TechSendActivity.showError.
 */
package com.valnerix.ui.others;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.ui.registration.RegistrationNewActivity;
import com.valnerix.utils.PhoneMaskWatcher;
import com.valnerix.utils.ToastUtils;

public class PasswordRecoveryActivity extends Activity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);
        final EditText etPhone = findViewById(R.id.et_recovery_phone);
        // Same mask as the registration screen, so checkedPhone sees the same dashed format.
        etPhone.addTextChangedListener(new PhoneMaskWatcher("##-###-###-####"));
        findViewById(R.id.btn_recovery_send).setOnClickListener(v -> {
            final String phone = RegistrationNewActivity.checkedPhone(etPhone);
            // null means checkedPhone has already shown a toast and focused the field, so nothing
            // is sent.
            if (phone != null)
                new Thread(() -> {
                    String answer = new Server(this).recoverPassword(phone);
                    // Posted to the main looper because the toast, dialog and finish must run on
                    // the UI thread.
                    handler.post(() -> {
                        if (answer.equals("ok")) {
                            ToastUtils.showToast(this, "Новый пароль отправлен в SMS");
                            finish();
                        } else
                            TechSendActivity.showError(this, answer);
                    });
                }).start();
        });
    }
}
