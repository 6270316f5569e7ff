/*
 * Tests that each list screen reached from the home cards shows all its rows, and that requests
 * and comments reach the test site. open() clicks a link and returns the started screen through
 * the inherited next(). The private rows(Activity) counts adapter items of the rv_list that every
 * list screen uses; it differs from the inherited rows(String). apps() asks the site directly
 * through Server, so the site's state is checked apart from the UI.
 */
package com.valnerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.ui.additionalServices.AdditionalServicesActivity;
import com.valnerix.ui.apps.AddApplicationActivity;
import com.valnerix.ui.apps.AppActivity;
import com.valnerix.ui.apps.AppsActivity;
import com.valnerix.ui.meetings.MeetingsActivity;
import com.valnerix.ui.news.NewsActivity;
import com.valnerix.ui.polls.QuestionsActivity;
import com.valnerix.ui.webcams.WebcamsActivity;

import dorretix.ru.uk_garmonia_app.SiteTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest extends SiteTest {

    /** Clicks the view with the given id on the main window and starts the screen it asks for. */
    private <T extends Activity> T open(Activity from, int linkId, Class<T> cls) {
        // Looks up the link in the activity's whole window.
        return open(from.getWindow().getDecorView(), linkId, from, cls);
    }

    private <T extends Activity> T open(View root, int linkId, Activity from, Class<T> cls) {
        root.findViewById(linkId).performClick();
        // next() builds the activity the click asked for and returns it created.
        return next(from, cls).get();
    }

    private int rows(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.rv_list)).getAdapter().getItemCount();
    }

    private String apps() {
        // Queries the site for this account's requests with the arguments "All" and "0"; the test
        // only checks that the returned text contains a given phrase.
        return new Server(RuntimeEnvironment.getApplication()).get_apps("+79001234567", "1111", "All", "0");
    }

    @Test
    public void listScreensShowEveryRowOfTheirTable() {
        CommonActivity common = login("+79001234567", "1111");
        // The full lists hold more than the home cards: 3 news items here against 2 on the home
        // card.
        assertEquals(3, rows(open(common, R.id.tv_main_news_open_all, NewsActivity.class)));
        assertEquals(2, rows(open(common, R.id.tv_main_polls_open_all, QuestionsActivity.class)));
        assertEquals(2, rows(open(common, R.id.tv_main_apps_open_all, AppsActivity.class)));
        assertEquals(1, rows(open(common, R.id.tv_main_webcams_open_all, WebcamsActivity.class)));
        assertEquals(2, rows(open(common, R.id.tv_main_additionals_open_all, AdditionalServicesActivity.class)));
    }

    @Test
    public void requestScreenShowsCommentsAndSendsOne() {
        CommonActivity common = login("+79001234567", "1111");
        RecyclerView rvApps = common.findViewById(R.id.rv_main_apps);
        // getChildAt(0) needs the home requests list to have laid out its first row; the open
        // button inside that row is clicked.
        AppActivity app = open(rvApps.getChildAt(0), R.id.btn_app_item_open, common, AppActivity.class);
        LinearLayout comments = app.findViewById(R.id.layout_app_comments);
        int before = comments.getChildCount();
        // The request must already carry comments from the site, so the new comment's arrival can
        // be counted.
        assertTrue(before > 0);

        app.findViewById(R.id.btn_app_send).performClick();
        // An empty comment is refused with a toast before anything is sent.
        assertEquals("Введите текст комментария", ShadowToast.getTextOfLatestToast());

        ((EditText) app.findViewById(R.id.et_app_comment)).setText("Когда починят?");
        app.findViewById(R.id.btn_app_send).performClick();
        // Exactly one comment view must be added once the site has accepted the comment.
        idleUntil(() -> comments.getChildCount() == before + 1);
        // The site itself must now hold the comment text.
        assertTrue(apps().contains("Когда починят?"));
    }

    @Test
    public void newRequestGoesToTheSiteAndIsSynced() {
        CommonActivity common = login("+79001234567", "1111");
        AddApplicationActivity add = open(common, R.id.btn_item_main_apps_add, AddApplicationActivity.class);
        add.findViewById(R.id.btn_add_app_send).performClick();
        // An empty request text is refused locally with a toast.
        assertEquals("Введите текст заявки", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_add_app_text)).setText("Течёт кран на кухне");
        add.findViewById(R.id.btn_add_app_send).performClick();
        // The screen closes only after the site has taken the request.
        idleUntil(add::isFinishing);
        assertTrue(apps().contains("Течёт кран на кухне"));
        // The site's two earlier requests plus the new one give 3 on the full list.
        assertEquals(3, rows(open(common, R.id.tv_main_apps_open_all, AppsActivity.class)));
    }

    @Test
    public void meetingsScreenShowsTheSitesMeetings() {
        CommonActivity common = login("+79001234567", "1111");
        common.findViewById(R.id.tab_menu).performClick();
        // The menu tab's views exist only after the looper runs the tab switch.
        shadowOf(Looper.getMainLooper()).idle();
        MeetingsActivity meetings = open(common, R.id.layout_menu_meetings, MeetingsActivity.class);
        // Meetings are fetched from the site after the screen opens, so the test waits for the
        // single row.
        idleUntil(() -> rows(meetings) == 1);
        assertEquals(1, rows(meetings));
    }
}
