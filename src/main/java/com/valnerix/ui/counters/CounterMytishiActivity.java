/*
 * Shows one counter's details and its reading history. onCreate builds a CounterMytishi from the
 * extras that CountersActivity.openCounter puts, and the add button hands it to openAddValue.
 * onResume rereads all counters from the database and swaps in the one with the same unique name,
 * so readings added meanwhile appear. It then rebuilds the value rows.
 */
package com.valnerix.ui.counters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.data.CounterMytishi;
import com.valnerix.utils.CounterValueExtractor;
import com.valnerix.utils.DigitUtils;
import com.valnerix.utils.StringUtils;

public class CounterMytishiActivity extends AppCompatActivity {

    private CounterMytishi counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter);
        Intent in = getIntent();
        ((TextView) findViewById(R.id.tv_counter_name)).setText(in.getStringExtra("counter_name"));
        ((TextView) findViewById(R.id.tv_counter_factory)).setText("Заводской № " + in.getStringExtra("counter_factory"));
        ((TextView) findViewById(R.id.tv_counter_ls)).setText("Лицевой счет № " + in.getStringExtra("counter_ls"));
        // Empty strings fill the fields this screen does not receive. This object is only a
        // fallback, replaced in onResume when the database holds the same counter.
        counter = new CounterMytishi(in.getStringExtra("counter_ls"), in.getStringExtra("counter_units"),
                in.getStringExtra("counter_name_without_units"), in.getStringExtra("counter_id"), in.getIntExtra("counter_type", 0),
                in.getStringExtra("counter_factory"), "", "", "", "", in.getStringExtra("counter_values"), "", "");
        findViewById(R.id.btn_counter_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountersActivity.openAddValue(CounterMytishiActivity.this, counter);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the database holds the readings re-synced after a new one was sent from here
        DB db = new DB(this);
        db.open();
        for (CounterMytishi c : CountersActivity.getCountersFromDb(db))
            if (c.getUniqueName().equals(counter.getUniqueName()))
                counter = c;
        LinearLayout layout = findViewById(R.id.layout_counter_values);
        // Cleared first because onResume runs again each time the screen returns, for example
        // after AddCounterValueActivity finishes.
        layout.removeAllViews();
        // For each entry, v[2] equal to "1" marks a reading that was not sent, and only then is
        // v[3] shown as its error text.
        for (String[] v : CounterValueExtractor.getArrayFromStringValues(counter.getValues())) {
            View row = getLayoutInflater().inflate(R.layout.item_counter_value_new_design, layout, false);
            ((TextView) row.findViewById(R.id.tv_item_counter_value_date)).setText(v[0]);
            ((TextView) row.findViewById(R.id.tv_item_counter_value_value))
                    .setText(DigitUtils.roundDigit(StringUtils.fixIncorrectDoubleValuesFromString(v[1])));
            boolean notSent = v[2].equals("1");
            row.findViewById(R.id.iv_item_counter_value_not_sent).setVisibility(notSent ? View.VISIBLE : View.INVISIBLE);
            // Hidden as laid out for sent readings; each row is freshly inflated, so no earlier
            // visibility carries over.
            TextView tvError = row.findViewById(R.id.tv_item_counter_value_error_text);
            if (notSent && v.length > 3) {
                tvError.setText(v[3]);
                tvError.setVisibility(View.VISIBLE);
            }
            layout.addView(row);
        }
    }
}
