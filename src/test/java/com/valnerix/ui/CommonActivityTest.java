/*
 * Robolectric tests of the main screen after login. They cover the home cards synced from the test
 * site, pull-to-refresh, unlinking an account, opening a downloaded bill, menu visibility, exit,
 * and profile checks. The helpers bind a row through its adapter, count adapter items, read
 * TextViews, and click a tab and then drain the main looper. Each test starts from the inherited
 * login(...) and drives the UI by clicks. Results that arrive later are awaited with idleUntil.
 */
package com.valnerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnerix.DB;
import com.valnerix.R;

import dorretix.ru.uk_garmonia_app.LoginActivity;
import dorretix.ru.uk_garmonia_app.SiteTest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest extends SiteTest {

    /** Row pos of the list with the given id, bound by its adapter as the list would. */
    private View row(CommonActivity a, int listId, int pos) {
        RecyclerView rv = a.findViewById(listId);
        // Creating the holder with the row's own view type and binding it yields the row even when
        // the RecyclerView has laid out none.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(pos));
        rv.getAdapter().bindViewHolder(h, pos);
        return h.itemView;
    }

    private int count(CommonActivity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tab(CommonActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so the tab's views exist before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsSyncedCardsAndRefreshShowsSiteChange() throws Exception {
        CommonActivity a = login("+79001234567", "1111");
        for (int card : new int[]{R.id.layout_main_news, R.id.layout_main_counters, R.id.layout_main_bills, R.id.layout_main_apps,
                R.id.layout_main_polls, R.id.layout_main_webcams, R.id.layout_main_additionals})
            assertEquals(View.VISIBLE, a.findViewById(card).getVisibility());
        // The logged-in account has two personal accounts linked: 100001 at position 0 and 100002
        // at position 1.
        assertEquals(2, count(a, R.id.rv_main_personal_accs));
        assertEquals("Лицевой счет № 100001", text(row(a, R.id.rv_main_personal_accs, 0), R.id.tv_item_ls_main_num_ls));
        RecyclerView accs = a.findViewById(R.id.rv_main_personal_accs);
        // The holder is created with view type 0 whatever the position, then reused across two
        // binds.
        RecyclerView.ViewHolder holder = accs.getAdapter().createViewHolder(accs, 0);
        accs.getAdapter().bindViewHolder(holder, 1);
        accs.getAdapter().bindViewHolder(holder, 0); // the last card's holder reused for the first
        // A holder last bound for position 1 must still give position 0 a positive bottom margin,
        // so the margin must be set on every bind, not left from the previous one.
        assertTrue(((ViewGroup.MarginLayoutParams) holder.itemView.findViewById(R.id.card_item_ls_main).getLayoutParams())
                .bottomMargin > 0);
        assertEquals(3, count(a, R.id.rv_main_counters));
        // The home news card holds 2 items, while the full news screen in ContentScreensTest lists
        // 3, so the card shows fewer rows than the site sends.
        assertEquals(2, count(a, R.id.rv_main_news));
        assertEquals("Новости", text(a.getWindow().getDecorView(), R.id.tv_main_news_title));

        // The news is added on the site after login, so only a refresh can bring it to the screen.
        site.addNews("Собрание жильцов", "В субботу в 12:00.");
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_main);
        // The listener is read by reflection from the private field, so onRefresh can be called
        // directly, as a pull would, without touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The new item must reach row 0, the newest-first position.
        idleUntil(() -> text(row(a, R.id.rv_main_news, 0), R.id.tv_item_news_title).equals("Собрание жильцов"));
        // The site's three earlier news items plus the added one give 4.
        assertEquals(4, rows("news"));
    }

    @Test
    public void unlinkRemovesTheAccount() {
        CommonActivity a = login("+79001234567", "1111");
        // Clicks the delete icon on account 100001; the confirmation is an AlertDialog whose
        // positive button does the unlinking.
        row(a, R.id.rv_main_personal_accs, 0).findViewById(R.id.iv_item_ls_main_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unlinking finishes later, so the test waits until the list drops from 2 to 1.
        idleUntil(() -> count(a, R.id.rv_main_personal_accs) == 1);
        assertEquals("Лицевой счет № 100002", text(row(a, R.id.rv_main_personal_accs, 0), R.id.tv_item_ls_main_num_ls));
        // The local table_ls is expected to shrink as well, not only the list.
        assertEquals(1, rows("table_ls"));
        assertEquals("Лс успешно удален", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billIconOpensTheDownloadedFile() throws Exception {
        CommonActivity a = login("+79001234567", "1111");
        // The permission is granted before the click, because the bill file is then read from
        // external storage.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(a, R.id.rv_main_bills, 0).findViewById(R.id.iv_item_bills).performClick();
        // The viewer intent starts only after the download, so the test waits for it.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("dorretix.ru.uk_garmonia_app.provider", view.getData().getAuthority());
        // The URI's last path segment names the file kept under "Mytischi" in external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "Mytischi/" + view.getData().getLastPathSegment());
        // Checks that the file starts with the "%PDF" header, which means a real PDF was saved.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("%PDF"));
    }

    @Test
    public void menuHidesWhatSettingsHideAndExitWipesData() {
        CommonActivity a = login("+79001234567", "1111");
        // Visibility "0" for the webcams entry is stored before the menu tab opens, so the menu
        // reads it when it is built.
        new DB(a).addMenuVisibilitySettings("8", "Веб-камеры", "Веб-камеры", "0");
        tab(a, R.id.tab_menu);
        assertEquals(View.GONE, a.findViewById(R.id.layout_menu_webcams).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_menu_news).getVisibility());
        assertEquals("Новости", text(a.getWindow().getDecorView(), R.id.tv_menu_news));
        a.findViewById(R.id.tv_menu_client_phone).performClick();
        // The client phone link starts a dial intent with the tel: URI.
        assertEquals("tel:+74951234567", shadowOf(a).getNextStartedActivity().getDataString());

        // Exit must open LoginActivity, finish this screen, and leave table_ls, news,
        // menu_visibility and applications all empty.
        a.findViewById(R.id.layout_menu_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(0, rows("table_ls") + rows("news") + rows("menu_visibility") + rows("applications"));
    }

    @Test
    public void profileSaveChecksNameAndEmail() {
        CommonActivity a = login("+79001234567", "1111");
        tab(a, R.id.tab_profile);
        EditText fio = a.findViewById(R.id.et_profile_info_fio);
        EditText email = a.findViewById(R.id.et_profile_info_email);
        View save = a.findViewById(R.id.btn_profile_info_save);
        // The name field is prefilled with the logged-in account's full name.
        assertEquals("Иван Петров", fio.getText().toString());

        fio.setText("");
        save.performClick();
        // An empty name is refused locally with a toast before anything is sent.
        assertEquals("Введите имя", ShadowToast.getTextOfLatestToast());

        fio.setText("Иван Сидоров");
        // "ivan@" has no domain, so the email check refuses it.
        email.setText("ivan@");
        save.performClick();
        assertEquals("Введен некорректный email", ShadowToast.getTextOfLatestToast());

        email.setText("ivan@example.com");
        save.performClick();
        // The save is answered later, so the looper is drained before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Данные о профиле успешно изменены", ShadowToast.getTextOfLatestToast());
        assertEquals("Иван Сидоров", text(a.getWindow().getDecorView(), R.id.tv_profile_fio));
        // A successful save also stores the email under "mail_pref" in "global_settings".
        assertEquals("ivan@example.com", a.getSharedPreferences("global_settings", 0).getString("mail_pref", ""));

        // the site's own refusal: the account is not known there
        a.getSharedPreferences("global_settings", 0).edit().putString("login_push", "+79990000000").commit();
        // Reopening the tab after the login is changed makes the save go out for a login the site
        // does not know.
        tab(a, R.id.tab_profile);
        a.findViewById(R.id.btn_profile_info_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast shows the site's own refusal text.
        assertEquals("Пользователь не найден", ShadowToast.getTextOfLatestToast());
    }
}
