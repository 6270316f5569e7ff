/*
 * Lists news from the local "news" table and also hosts three static helpers shared by the other
 * list screens. prefs opens the "global_settings" preferences, rows opens DB and returns a cursor
 * over a whole table, and show puts an adapter into the shared list layout. Each screen calls
 * rows, copies the rows into models, closes the cursor, then calls show with its adapter.
 */
package com.valnerix.ui.news;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.data.New;
import com.valnerix.ui.main.adapters.NewsAdapterNewDesign;
import com.valnerix.utils.StringUtils;

import java.util.ArrayList;

public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<New> news = new ArrayList<>();
        Cursor c = rows(this, "news");
        // Each row becomes a New. The integer _id is turned into a string, and the isRead text
        // goes through StringUtils.convertStringToBoolean.
        while (c.moveToNext())
            news.add(new New(String.valueOf(c.getInt(c.getColumnIndex("_id"))), c.getString(c.getColumnIndex("date")),
                    c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("text")),
                    StringUtils.convertStringToBoolean(c.getString(c.getColumnIndex("isRead")))));
        // Closed once all rows are copied, since the adapter only needs the list.
        c.close();
        show(this, "menu_news", "Новости", new NewsAdapterNewDesign(this, news, prefs(this).getString("hex_color", "")));
    }

    public static SharedPreferences prefs(Context context) {
        // One file name for all screens; MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences("global_settings", MODE_PRIVATE);
    }

    /**
     * A new DB is opened on each call. Callers walk the returned cursor with moveToNext and must
     * close it themselves.
     */
    public static Cursor rows(Context context, String table) {
        DB db = new DB(context);
        db.open();
        return db.getDataFromTable(table);
    }

    /** Shows the shared list layout with the menu's name for the screen (or the given title) and the adapter. */
    public static void show(Activity activity, String menuKey, String title, RecyclerView.Adapter adapter) {
        // The title stored under menuKey wins, and the passed title is only the fallback when that
        // key is absent.
        activity.setContentView(R.layout.activity_list);
        ((TextView) activity.findViewById(R.id.tv_list_title)).setText(prefs(activity).getString(menuKey, title));
        RecyclerView rv = activity.findViewById(R.id.rv_list);
        // A LinearLayoutManager with no orientation argument lays rows out vertically.
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
    }
}
