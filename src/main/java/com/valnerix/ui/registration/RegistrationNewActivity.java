/*
 * Registers a user by phone and name. The phone field is masked, checkedPhone validates it, and
 * the request runs on a worker thread with the reply handled on the main thread. On "ok" it opens
 * the login screen with the phone filled in and closes itself. The login link also closes it, and
 * starts the login screen first only when the screen was launched with from_cold_launch. The login
 * class is looked up by name at run time.
 */
package com.valnerix.ui.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.valnerix.ComponentsInitializer;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.ui.others.TechSendActivity;
import com.valnerix.utils.PhoneMaskWatcher;
import com.valnerix.utils.PhoneUtils;
import com.valnerix.utils.ToastUtils;

public class RegistrationNewActivity extends Activity {

    private EditText etPhone;
    private EditText etName;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        etPhone = findViewById(R.id.et_reg_phone);
        etName = findViewById(R.id.et_reg_name);
        etPhone.addTextChangedListener(new PhoneMaskWatcher("##-###-###-####"));
        findViewById(R.id.btn_reg_send).setOnClickListener(v -> register());
        findViewById(R.id.tv_reg_login).setOnClickListener(v -> {
            // Only with from_cold_launch true is a login screen started; otherwise finish just
            // returns to whatever started this screen.
            if (getIntent().getBooleanExtra("from_cold_launch", false))
                startLogin(null);
            finish();
        });
    }

    /** The typed phone as "+79001234567", or null (and a toast) when it is empty or malformed. */
    public static String checkedPhone(EditText et) {
        // Only the mask's dashes are removed: "+7-900-123-4567" becomes "+79001234567", which then
        // goes to PhoneUtils.checkValidPhone.
        String phone = et.getText().toString().replaceAll("-", "");
        if (phone.isEmpty())
            ToastUtils.showToast(et.getContext(), "Необходимо заполнить номер телефона");
        else if (!PhoneUtils.checkValidPhone(phone))
            ToastUtils.showToast(et.getContext(), "Номер телефона необходимо ввести в формате: +7-ХХХ-ХХХ-ХХХХ");
        else
            return phone;
        // Reached only on empty or invalid input, after the toast, so the user lands back in the
        // phone field.
        et.requestFocus();
        return null;
    }

    private void register() {
        final String phone = checkedPhone(etPhone);
        // The name is trimmed, so a name of only spaces is rejected below.
        final String name = etName.getText().toString().trim();
        // The phone is checked before the name, so at most one toast shows per tap.
        if (phone == null)
            return;
        if (name.isEmpty()) {
            ToastUtils.showToast(this, "Введите имя");
            etName.requestFocus();
            return;
        }
        new Thread(() -> {
            String answer = new Server(this).registration(phone, name);
            handler.post(() -> {
                if (answer.equals("ok")) {
                    ToastUtils.showToast(this, "Пароль для входа отправлен в SMS");
                    // The phone goes through PhoneUtils.formatPhoneToRightFormat before being
                    // handed to the login screen as "login_from_reg".
                    startLogin(PhoneUtils.formatPhoneToRightFormat(phone));
                    finish();
                } else
                    TechSendActivity.showError(this, answer);
            });
        }).start();
    }

    private void startLogin(String phone) {
        try {
            // The class name is ComponentsInitializer.loginActivity.getName() followed by
            // ".LoginActivity". If that class cannot be loaded, the exception is ignored and no
            // screen opens, while the caller still finishes.
            Intent intent = new Intent(this, Class.forName(ComponentsInitializer.loginActivity.getName() + ".LoginActivity"));
            intent.putExtra("from_registration", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // no second login screen
            // From the login link, phone is null, so the extra is stored as null.
            intent.putExtra("login_from_reg", phone);
            startActivity(intent);
        } catch (ClassNotFoundException ignored) {
        }
    }
}
