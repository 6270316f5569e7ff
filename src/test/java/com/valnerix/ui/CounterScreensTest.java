/*
 * Tests of meters, readings, statements and payment for one resident account. The tall-screen
 * qualifier lets RecyclerView lay out every row, so row() can use
 * findViewHolderForAdapterPosition, which gives null for rows that are not laid out. values()
 * reads the value of a reading on a counter screen, where index 0 is the newest. Each test follows
 * the started Intents from screen to screen through the inherited next().
 */
package com.valnerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.ui.counters.AddCounterValueActivity;
import com.valnerix.ui.counters.CounterMytishiActivity;
import com.valnerix.ui.counters.CountersActivity;
import com.valnerix.ui.statement.CostActivity;
import com.valnerix.ui.statement.HistoryOsvActivity;
import com.valnerix.ui.statement.StatementActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import dorretix.ru.uk_garmonia_app.SiteTest;

@Config(qualifiers = "h2000dp") // a tall screen: every row of a list is laid out
public class CounterScreensTest extends SiteTest {
    private static final String PHONE = "+79001234567";

    private static View row(Activity a, int list, int position) {
        // A NullPointerException here means the list did not lay out that position.
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String values(Activity counter, int index) {
        // The readings are child views of layout_counter_values, each with a value TextView.
        return text(((ViewGroup) counter.findViewById(R.id.layout_counter_values)).getChildAt(index), R.id.tv_item_counter_value_value);
    }

    @Test
    public void countersListOpensCounterAndAddOrSaysNotNow() {
        CommonActivity common = login(PHONE, "1111");
        // The site's three meters plus this one give 4, and the new meter appears at position 3.
        new DB(common).addCounter("100001", "м3", "Газ", "c9", 4, "Г-9", "", "", "", "", ""); // a new meter, no readings yet
        common.findViewById(R.id.tv_main_counters_open_all).performClick();
        CountersActivity list = next(common, CountersActivity.class).get();
        assertEquals(4, ((RecyclerView) list.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        // A meter with no readings gets no value views in its row.
        assertEquals(0, ((ViewGroup) row(list, R.id.rv_list, 3).findViewById(R.id.layout_item_main_counter_values)).getChildCount());
        // The row title joins the meter name and its units with a comma.
        assertEquals("Горячая вода, м3", text(row(list, R.id.rv_list, 1), R.id.tv_item_main_counter_name));
        // Clicking a row opens the counter screen, with the data passed as extras instead of being
        // loaded there.
        row(list, R.id.rv_list, 1).performClick();
        Intent counter = shadowOf(list).getNextStartedActivity();
        // Row 1 carries meter id "c2".
        assertEquals("c2", counter.getStringExtra("counter_id"));
        assertEquals("Горячая вода", counter.getStringExtra("counter_name_without_units"));
        // The readings are passed as one string separated by ";", three for this meter.
        assertEquals(3, counter.getStringExtra("counter_values").split(";").length);
        // The add button on row 2 starts the reading screen with the meter's id and its last
        // reading, 1500.
        row(list, R.id.rv_list, 2).findViewById(R.id.btn_item_main_counter_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals("c3", add.getStringExtra("count_unique"));
        assertEquals("1500", add.getStringExtra("count_prev_val"));
        // outside the days for readings: the "not now" dialog instead
        list.getSharedPreferences("global_settings", Context.MODE_PRIVATE).edit().putString("can_count", "0").commit();
        // With "can_count" set to "0", the same click must start nothing and show a dialog.
        row(list, R.id.rv_list, 2).findViewById(R.id.btn_item_main_counter_add).performClick();
        // The earlier getNextStartedActivity call used up the previous intent, so null means no
        // new screen was started.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void counterShowsItsReadingsNewestFirst() {
        CommonActivity common = login(PHONE, "1111");
        // Home row 0 is the cold-water meter of account 100001.
        row(common, R.id.rv_main_counters, 0).performClick();
        CounterMytishiActivity counter = next(common, CounterMytishiActivity.class).get();
        assertEquals("Холодная вода, м3", text(counter.getWindow().getDecorView(), R.id.tv_counter_name));
        assertEquals("Заводской № ХВ-1001", text(counter.getWindow().getDecorView(), R.id.tv_counter_factory));
        assertEquals("Лицевой счет № 100001", text(counter.getWindow().getDecorView(), R.id.tv_counter_ls));
        // Three readings, shown with two decimals and a comma, the newest (107) first and the
        // oldest (101) last.
        assertEquals(3, ((ViewGroup) counter.findViewById(R.id.layout_counter_values)).getChildCount());
        assertEquals("107,00", values(counter, 0));
        assertEquals("101,00", values(counter, 2));
        View first = ((ViewGroup) counter.findViewById(R.id.layout_counter_values)).getChildAt(0);
        // The expected date is built from today as the 20th of last month, so the check does not
        // depend on the day the test runs.
        assertEquals(LocalDate.now().minusMonths(1).withDayOfMonth(20).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                text(first, R.id.tv_item_counter_value_date));
        // A reading the site already has shows no "not sent" mark.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.iv_item_counter_value_not_sent).getVisibility());
    }

    @Test
    public void sentReadingAppearsOnTheCounter() {
        CommonActivity common = login(PHONE, "1111");
        row(common, R.id.rv_main_counters, 0).findViewById(R.id.btn_item_main_counter_add).performClick();
        // The add button on the home list opens the reading screen directly, skipping the counter
        // screen.
        assertEquals(AddCounterValueActivity.class.getName(), shadowOf(common).getNextStartedActivity().getComponent().getClassName());
        row(common, R.id.rv_main_counters, 0).performClick();
        // The controller is kept so the counter screen can be paused and resumed after the reading
        // is sent.
        ActivityController<CounterMytishiActivity> counter = next(common, CounterMytishiActivity.class);
        counter.get().findViewById(R.id.btn_counter_add).performClick();
        AddCounterValueActivity add = next(counter.get(), AddCounterValueActivity.class).get();
        // The info text ends with the meter's latest reading, 107,00.
        assertTrue(text(add.getWindow().getDecorView(), R.id.tv_add_counter_info).endsWith("Предыдущее показание: 107,00"));
        EditText value = add.findViewById(R.id.et_add_counter_value);
        View send = add.findViewById(R.id.btn_add_counter_send);
        send.performClick();
        // An empty value is refused by an error on the field, with no request sent.
        assertNotNull(value.getError());
        value.setText("50");
        send.performClick();
        // The send button is enabled again once the site has answered.
        idleUntil(send::isEnabled); // the site refuses a reading below the last one
        assertEquals("Показание меньше предыдущего", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // After a refusal the screen stays open for another try.
        assertFalse(add.isFinishing());
        // A comma decimal is accepted: "112,5" is later shown as "112,50".
        value.setText("112,5");
        send.performClick();
        idleUntil(add::isFinishing);
        // Resuming makes the counter screen show its readings again: 3 + 1 = 4, with the new one
        // first.
        counter.pause().resume();
        assertEquals(4, ((ViewGroup) counter.get().findViewById(R.id.layout_counter_values)).getChildCount());
        assertEquals("112,50", values(counter.get(), 0));
    }

    @Test
    public void statementAndHistoryNewestPeriodFirst() {
        CommonActivity common = login(PHONE, "1111");
        // The newest period is last month, written as month name and year by DateUtils.
        String newest = com.valnerix.utils.DateUtils.getMonthNameByNumber(LocalDate.now().minusMonths(1).getMonthValue())
                + " " + LocalDate.now().minusMonths(1).getYear();
        common.findViewById(R.id.tv_main_bills_osv).performClick();
        StatementActivity statement = next(common, StatementActivity.class).get();
        // The statement has 8 rows, one per service and period across the accounts.
        assertEquals(8, ((RecyclerView) statement.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        View first = row(statement, R.id.rv_list, 0);
        assertEquals(newest, text(first, R.id.tv_item_statement_period));
        assertEquals("Содержание жилья (ЛС 100001)", text(first, R.id.tv_item_statement_service));
        // Outgoing balance is incoming plus charged minus paid: 0 + 850 - 0 = 850.
        assertEquals("Входящее сальдо: 0,00 руб.\nНачислено: 850,00 руб.\nОплачено: 0,00 руб.\nИсходящее сальдо: 850,00 руб.",
                text(first, R.id.tv_item_statement_sums));
        common.findViewById(R.id.tv_main_bills_history).performClick();
        HistoryOsvActivity history = next(common, HistoryOsvActivity.class).get();
        // The history has 2 rows, one per period.
        assertEquals(2, ((RecyclerView) history.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        first = row(history, R.id.rv_list, 0);
        assertEquals(newest, text(first, R.id.tv_item_statement_period));
        // 0 + 3061 - 1530.50 = 1530.50, the same debt the payment screen prefills below.
        assertEquals("Входящее сальдо: 0,00 руб.\nНачислено: 3061,00 руб.\nОплачено: 1530,50 руб.\nИсходящее сальдо: 1530,50 руб.",
                text(first, R.id.tv_item_statement_sums));
    }

    @Test
    public void payOpensTheBillingPage() throws Exception {
        CommonActivity common = login(PHONE, "1111");
        row(common, R.id.rv_main_personal_accs, 0).findViewById(R.id.btn_item_ls_main_pay).performClick();
        CostActivity cost = next(common, CostActivity.class).get();
        EditText sum = cost.findViewById(R.id.et_cost_sum);
        // The sum is prefilled with a dot decimal, unlike the comma in the displayed balances.
        assertEquals("1530.50", sum.getText().toString());
        sum.setText("");
        cost.findViewById(R.id.btn_cost_pay).performClick();
        assertNotNull(sum.getError());
        // An empty sum sets a field error and opens no browser.
        assertNull(shadowOf(cost).getNextStartedActivity());
        sum.setText("1000");
        cost.findViewById(R.id.btn_cost_pay).performClick();
        Intent pay = shadowOf(cost).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The payment link carries the account number as ident and the typed sum.
        assertEquals("http://housing.example/service/pay?ident=100001&sum=1000", pay.getDataString());
        // The link is fetched straight from the test site, whose page must report that the payment
        // was not made.
        try (InputStream in = new URL(pay.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Оплата не проведена"));
        }
        // from the menu: the first account, its debt from the database
        common.findViewById(R.id.tab_menu).performClick();
        // The menu tab's views exist only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        common.findViewById(R.id.layout_menu_cost).performClick();
        cost = next(common, CostActivity.class).get();
        // Opened from the menu, the payment screen uses the first account and takes its debt from
        // the database, with the same 1530.50.
        assertEquals("1530.50", ((EditText) cost.findViewById(R.id.et_cost_sum)).getText().toString());
    }
}
