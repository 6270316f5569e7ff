/*
 * Lists every row of the applications table as AppItem entries and shows them through
 * NewsActivity.show under the menu_apps key. The adapter gets this activity, the stored theme
 * color, the isCons_push flag and the style manager built from that color.
 */
package com.valnerix.ui.apps;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valnerix.AppStyleManager;
import com.valnerix.data.AppItem;
import com.valnerix.ui.main.adapters.AppsAdapterNewDesign;

import java.util.ArrayList;

import static com.valnerix.ui.news.NewsActivity.prefs;
import static com.valnerix.ui.news.NewsActivity.rows;
import static com.valnerix.ui.news.NewsActivity.show;

public class AppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<AppItem> apps = new ArrayList<>();
        Cursor c = rows(this, "applications");
        while (c.moveToNext())
            apps.add(new AppItem(c.getString(c.getColumnIndex("number")), c.getString(c.getColumnIndex("date")),
                    c.getString(c.getColumnIndex("tema")), c.getInt(c.getColumnIndex("is_pay")),
                    c.getString(c.getColumnIndex("paid_sum")), c.getString(c.getColumnIndex("paid_service_text"))));
        c.close();
        SharedPreferences p = prefs(this);
        String hex = p.getString("hex_color", "");
        show(this, "menu_apps", "Заявки", new AppsAdapterNewDesign(this, apps, hex, p.getString("isCons_push", ""),
                AppStyleManager.getInstance(this, hex)));
    }
}
