/*
 * Shows the saldo table from the local DB, one card per row, with four amounts formatted as
 * rubles. onCreate asks the overridable title() and items() for the menu key, default title and
 * rows, then passes them to NewsActivity.show with RowsAdapter. Subclasses such as
 * HistoryOsvActivity change the screen only by overriding those two methods.
 */
package com.valnerix.ui.statement;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnerix.R;
import com.valnerix.utils.DateUtils;
import com.valnerix.utils.DigitUtils;
import com.valnerix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import static com.valnerix.ui.news.NewsActivity.rows;
import static com.valnerix.ui.news.NewsActivity.show;

/** The saldo rows, newest period first; a row is {yyyyMM, period, service, opening, charged, paid, closing}. */
public class StatementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are evaluated before show runs, so items() executes before setContentView and
        // must not use views.
        show(this, title()[0], title()[1], new RowsAdapter(items()));
    }

    /** The menu key and default title of the screen. */
    protected String[] title() {
        return new String[]{"menu_osv", "Ведомость начислений"};
    }

    protected ArrayList<String[]> items() {
        ArrayList<String[]> list = new ArrayList<>();
        Cursor c = rows(this, "saldo");
        while (c.moveToNext()) {
            int month = c.getInt(c.getColumnIndex("month")), year = c.getInt(c.getColumnIndex("year"));
            // The key is year*100+month, so month 3 gives 03 as its last two digits and month 12
            // gives 12. For four-digit years every key has six digits, so comparing the strings
            // orders by year and then month.
            list.add(new String[]{String.valueOf(year * 100 + month), DateUtils.getMonthNameByNumber(month) + " " + year,
                    s(c, "service") + " (ЛС " + s(c, "ident") + ")", s(c, "opening"), s(c, "charged"), s(c, "paid"), s(c, "closing")});
        }
        c.close();
        Collections.sort(list, new Comparator<String[]>() {
            @Override
            public int compare(String[] o1, String[] o2) {
                // o2 is compared to o1, giving newest first. Collections.sort is stable, so rows
                // in one period keep their database order.
                return o2[0].compareTo(o1[0]);
            }
        });
        return list;
    }

    private static String s(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    private static String sum(String value) {
        // The text is parsed, rounded by DigitUtils.roundDigit and suffixed with " руб.".
        return DigitUtils.roundDigit(StringUtils.fixIncorrectDoubleValuesFromString(value)) + " руб.";
    }

    /**
     * Static and holds no activity reference; the rows are the already sorted list from items().
     */
    static class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<String[]> items;

        RowsAdapter(ArrayList<String[]> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract. The
            // TextViews are looked up on every bind instead of being cached.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statement, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String[] r = items.get(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.tv_item_statement_period)).setText(r[1]);
            ((TextView) v.findViewById(R.id.tv_item_statement_service)).setText(r[2]);
            ((TextView) v.findViewById(R.id.tv_item_statement_sums)).setText("Входящее сальдо: " + sum(r[3])
                    + "\nНачислено: " + sum(r[4]) + "\nОплачено: " + sum(r[5]) + "\nИсходящее сальдо: " + sum(r[6]));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
