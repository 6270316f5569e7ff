/*
 * Screen for entering a new meter reading. onCreate reads credentials and the theme color from
 * prefs and shows the counter details passed as extras by CountersActivity.openAddValue. On send,
 * the button disables itself and a worker thread posts the value to the server. On an "ok" answer
 * the thread refetches the counters XML and rebuilds the counters_mytishi table. The Handler on
 * the UI thread then either finishes with a toast or re-enables the button and shows an error
 * dialog.
 */
package com.valnerix.ui.counters;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.parsers.CountersParser;
import com.valnerix.utils.DialogCreator;
import com.valnerix.utils.DigitUtils;
import com.valnerix.utils.Logger;
import com.valnerix.utils.StringUtils;
import com.valnerix.utils.ToastUtils;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import static com.valnerix.ui.news.NewsActivity.prefs;

public class AddCounterValueActivity extends AppCompatActivity {

    private EditText etValue;
    private View btnSend;
    private Handler handler;
    /**
     * Read once in onCreate, then used by both the worker thread and syncCounters.
     */
    private String login, password, hex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_counter);
        SharedPreferences sPref = prefs(this);
        login = sPref.getString("login_push", "");
        password = sPref.getString("pass_push", "");
        hex = sPref.getString("hex_color", "");
        final Intent in = getIntent();
        // With empty units the name is shown alone; otherwise it is shown as "name, units".
        String units = in.getStringExtra("count_measure");
        ((TextView) findViewById(R.id.tv_add_counter_name)).setText(in.getStringExtra("counter_name_without_units") + (units.isEmpty() ? "" : ", " + units));
        ((TextView) findViewById(R.id.tv_add_counter_info)).setText("Заводской № " + in.getStringExtra("count_factory_num")
                + "\nЛицевой счет № " + in.getStringExtra("count_ls") + "\nПредыдущее показание: "
                + DigitUtils.roundDigit(StringUtils.fixIncorrectDoubleValuesFromString(in.getStringExtra("count_prev_val"))));
        etValue = findViewById(R.id.et_add_counter_value);
        btnSend = findViewById(R.id.btn_add_counter_send);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String answer = (String) msg.obj;
                // Only the exact answer "ok" counts as success. "xxx" gets a fixed
                // server-unavailable message, and any other text is shown with its "error: "
                // prefix removed.
                if (answer.equals("ok")) {
                    ToastUtils.showToast(AddCounterValueActivity.this, "Показания переданы");
                    finish();
                } else {
                    btnSend.setEnabled(true);
                    DialogCreator.showErrorCustomDialog(AddCounterValueActivity.this,
                            answer.equals("xxx") ? "Сервер временно не отвечает" : answer.replace("error: ", ""), hex);
                }
            }
        };
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String value = etValue.getText().toString().trim();
                if (value.isEmpty()) {
                    etValue.setError("Введите показание");
                    return;
                }
                // Stays disabled until an answer arrives, so a second tap cannot start another
                // upload; it is re-enabled only on failure, since success finishes the screen.
                btnSend.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Server server = new Server(AddCounterValueActivity.this);
                        String answer = server.saveMeterValue(login, password, in.getStringExtra("count_unique"), value);
                        // The sync runs before the message is sent, so CounterMytishiActivity's
                        // onResume, which rereads the table, sees the new reading once this screen
                        // closes.
                        if (answer.equals("ok"))
                            syncCounters(server.getCountersMytishi(login, password));
                        handler.sendMessage(handler.obtainMessage(0, answer));
                    }
                }).start();
            }
        });
    }

    /**
     * An "xxx" answer leaves the existing table untouched. Otherwise the table is emptied before
     * parsing, and a parse failure is only logged, so any rows the parser inserted before the
     * error remain.
     */
    private void syncCounters(String xml) {
        if (xml.equals("xxx"))
            return;
        DB db = new DB(this);
        db.open();
        db.del_table("counters_mytishi");
        try {
            XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xr.setContentHandler(new CountersParser(db, login));
            xr.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Logger.errorLog(getClass(), e.getMessage());
        }
    }
}
