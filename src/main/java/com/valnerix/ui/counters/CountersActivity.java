/*
 * Counters list screen plus shared helpers for the counter screens. onResume reloads counters from
 * counters_mytishi on every return, so readings sent elsewhere appear, and keeps them in the field
 * the click callbacks index by position. The static helpers merge table rows into one
 * CounterMytishi per unique number and open either the counter screen or the add-reading screen;
 * CounterMytishiActivity reuses them.
 */
package com.valnerix.ui.counters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;

import com.valnerix.DB;
import com.valnerix.data.CounterMytishi;
import com.valnerix.ui.main.adapters.CountersAdapterNewDesign;
import com.valnerix.utils.ConnectionUtils;
import com.valnerix.utils.CounterValueExtractor;
import com.valnerix.utils.DialogCreator;

import java.util.ArrayList;
import java.util.TreeMap;

import static com.valnerix.ui.news.NewsActivity.prefs;
import static com.valnerix.ui.news.NewsActivity.show;

public class CountersActivity extends AppCompatActivity implements OnCounterMytishiClickListener {

    /**
     * Same list and order the adapter shows, so a clicked position maps to the right counter.
     */
    private ArrayList<CounterMytishi> counters;

    @Override
    protected void onResume() {
        super.onResume();
        DB db = new DB(this);
        db.open();
        counters = getCountersFromDb(db);
        show(this, "menu_counters", "Приборы учета", new CountersAdapterNewDesign(this, this, counters, prefs(this).getString("hex_color", "")));
    }

    /** One item per counter (sorted by unique number) with its readings joined as MainFragment.getCountersFromDb joins them. */
    public static ArrayList<CounterMytishi> getCountersFromDb(DB db) {
        // Keyed by uniq_num, so rows of one counter merge and the result follows string order, for
        // example "10" before "9".
        TreeMap<String, CounterMytishi> merged = new TreeMap<>();
        Cursor c = db.getDataFromTable("counters_mytishi");
        while (c.moveToNext()) {
            String uniq = s(c, "uniq_num");
            int typeId = c.getInt(c.getColumnIndex("type_id"));
            String value = s(c, "date") + "---" + s(c, "value") + "---" + s(c, "send_error") + "---" + s(c, "text");
            // A later row of the same counter is appended after ';', so rows A then B give "A;B"
            // in table order. The item itself is rebuilt from the latest row, whose other columns
            // win.
            if (merged.containsKey(uniq))
                value = merged.get(uniq).getValues() + ";" + value;
            // type_id 1 and 2 get fixed cold- and hot-water names; any other type gets an empty
            // name.
            merged.put(uniq, new CounterMytishi(s(c, "ident"), s(c, "count_ed_izm"), s(c, "count_name"), uniq, typeId,
                    s(c, "count_factory"), "", "", s(c, "is_sent"), typeId == 1 ? "Холодная вода" : typeId == 2 ? "Горячая вода" : "",
                    value, s(c, "send_error"), s(c, "text")));
        }
        c.close();
        return new ArrayList<>(merged.values());
    }

    private static String s(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    @Override
    public void selectCounter(int position) {
        openCounter(this, counters.get(position));
    }

    @Override
    public void addCount(int position) {
        openAddValue(this, counters.get(position));
    }

    private static String nameWithoutUnits(CounterMytishi c) {
        // Uses the extended name, falling back to the public name field only when the extended
        // name is empty.
        return c.getNameExtended().equals("") ? c.name : c.getNameExtended();
    }

    /** The counter's screen, with the extras MainFragment.selectCounter puts. */
    public static void openCounter(Activity activity, CounterMytishi c) {
        String name = nameWithoutUnits(c);
        Intent i = new Intent(activity, CounterMytishiActivity.class);
        i.putExtra("counter_id", c.uniqueName);
        i.putExtra("counter_ls", c.ident);
        // Units follow a comma only when non-empty: name "Water" with units "m3" gives "Water,
        // m3".
        i.putExtra("counter_name", c.getUnits().equals("") ? name : name + ", " + c.getUnits());
        i.putExtra("counter_factory", c.factoryNum);
        i.putExtra("counter_units", c.units);
        i.putExtra("counter_name_without_units", name);
        i.putExtra("counter_type", c.typeId);
        i.putExtra("counter_values", c.getValues());
        activity.startActivity(i);
    }

    /** The new-reading screen as MainFragment.addCount opens it, or the dialog saying why not. */
    public static void openAddValue(Activity activity, CounterMytishi c) {
        SharedPreferences p = prefs(activity);
        String hex = p.getString("hex_color", "");
        // Checks run in order: no connection shows the internet dialog first. Then a can_count
        // other than "1" (default "0") shows the reading-period dialog with start_day and end_day.
        if (!ConnectionUtils.hasConnection(activity))
            DialogCreator.showInternetErrorDialog(activity, hex);
        else if (!p.getString("can_count", "0").equals("1"))
            DialogCreator.showCantGiveCountsDialog(activity, p.getString("start_day", ""), p.getString("end_day", ""), hex);
        else {
            ArrayList<String[]> values = CounterValueExtractor.getArrayFromStringValues(c.getValues());
            Intent i = new Intent(activity, AddCounterValueActivity.class);
            i.putExtra("counter_name_without_units", nameWithoutUnits(c));
            i.putExtra("count_measure", c.getUnits());
            i.putExtra("count_factory_num", c.getFactoryNum());
            // The first parsed entry's value is taken as the previous reading; with no entries,
            // "0,00" is sent.
            i.putExtra("count_prev_val", values != null && values.size() > 0 ? values.get(0)[1] : "0,00");
            i.putExtra("count_ls", c.getIdent());
            i.putExtra("count_unique", c.getUniqueName());
            i.putExtra("count_type_id", c.getTypeId());
            activity.startActivity(i);
        }
    }
}
