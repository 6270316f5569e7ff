/*
 * Reuses StatementActivity's screen with an empty menu key and its own title, and collapses the
 * parent's rows into one total row per period.
 */
package com.valnerix.ui.statement;

import com.valnerix.utils.StringUtils;

import java.util.ArrayList;

/** One row a period: the statement's sums over all services. */
public class HistoryOsvActivity extends StatementActivity {

    @Override
    protected String[] title() {
        return new String[]{"", "История начислений"};
    }

    @Override
    protected ArrayList<String[]> items() {
        ArrayList<String[]> totals = new ArrayList<>();
        String[] t = null;
        // The parent returns rows sorted by period key, newest first, so rows of one period are
        // adjacent and a new total starts when r[0] changes. Example: two rows of one period
        // charged "100" and "50.5" give one row charged 150.5.
        for (String[] r : super.items()) {
            if (t == null || !t[0].equals(r[0]))
                totals.add(t = new String[]{r[0], r[1], "Итого по всем услугам", "0", "0", "0", "0"});
            for (int i = 3; i < 7; i++)
                t[i] = String.valueOf(StringUtils.fixIncorrectDoubleValuesFromString(t[i]) + StringUtils.fixIncorrectDoubleValuesFromString(r[i]));
        }
        return totals;
    }
}
