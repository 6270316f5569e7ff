/*
 * Prepares a payment. Every personal account's number, debt and address is read from table_ls into
 * parallel lists, and a spinner lets the user pick one, refilling the sum field with that
 * account's debt. Pay opens a browser page on ComponentsInitializer.SITE_ADRR with the chosen
 * number and typed sum as query parameters. The field position is the index shared by the lists
 * and the spinner. With no accounts, the screen shows a toast and finishes before any layout is
 * set.
 */
package com.valnerix.ui.statement;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.valnerix.ComponentsInitializer;
import com.valnerix.R;
import com.valnerix.utils.StringUtils;
import com.valnerix.utils.ToastUtils;

import java.util.ArrayList;

import static com.valnerix.ui.news.NewsActivity.rows;

public class CostActivity extends AppCompatActivity {

    /**
     * Same index as the names list given to the spinner, so one position picks the number, the
     * debt and the label.
     */
    private final ArrayList<String> idents = new ArrayList<>(), debts = new ArrayList<>();
    private int position;
    private EditText etSum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        Cursor c = rows(this, "table_ls");
        while (c.moveToNext()) {
            idents.add(c.getString(c.getColumnIndex("ident")));
            debts.add(c.getString(c.getColumnIndex("debt")));
            // Label example: "Лицевой счет № 123", a newline, then the address column.
            names.add("Лицевой счет № " + idents.get(idents.size() - 1) + "\n" + c.getString(c.getColumnIndex("adress")));
        }
        c.close();
        if (idents.isEmpty()) {
            ToastUtils.showToast(this, "Нет лицевых счетов для оплаты");
            finish();
            // return stops the code below from indexing the empty lists after finish.
            return;
        }
        setContentView(R.layout.activity_cost);
        String choose = getIntent().getStringExtra("ls_to_choose"), debt = getIntent().getStringExtra("debt_from_main");
        // "main" picks the first account; otherwise the extra is a one-based number, so "2" gives
        // index 1. Both extras must be present, or equals throws.
        position = choose.equals("main") ? 0 : StringUtils.convertStringToInteger(choose) - 1;
        etSum = findViewById(R.id.et_cost_sum);
        // "-" means no sum was passed, so the chosen account's stored debt is used; any other
        // value is shown as given.
        etSum.setText(debt.equals("-") ? debts.get(position) : debt);
        final Spinner spLs = findViewById(R.id.sp_cost_ls);
        spLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // Set before the listener is attached. The spinner still reports its initial selection
        // once laid out, and the i != position check ignores that call so a passed-in sum is not
        // overwritten.
        spLs.setSelection(position);
        spLs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // The assignment inside get stores the new index first, then reads that account's
                // debt.
                if (i != position)
                    etSum.setText(debts.get(position = i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.btn_cost_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.encode in the url escapes the number and the sum, so spaces or '&' cannot
                // break the query.
                String sum = etSum.getText().toString().trim();
                if (sum.isEmpty()) {
                    // The error is shown on the field itself, and no page is opened.
                    etSum.setError("Введите сумму");
                    return;
                }
                // the billing service's page, opened in the browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ComponentsInitializer.SITE_ADRR + "pay?ident="
                        + Uri.encode(idents.get(position)) + "&sum=" + Uri.encode(sum))));
            }
        });
    }
}
