/*
 * Builds the additional-services list screen. It reads every row of the additionals table through
 * NewsActivity.rows and keeps only rows whose is_group column is the string "0". Each kept row
 * becomes an AdditionalService, and the list goes with the stored theme color to NewsActivity.show
 * under the menu_adds key.
 */
package com.valnerix.ui.additionalServices;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valnerix.AppStyleManager;
import com.valnerix.ui.main.adapters.AdditionalsAdapterNewDesign;

import java.util.ArrayList;

import static com.valnerix.ui.news.NewsActivity.prefs;
import static com.valnerix.ui.news.NewsActivity.rows;
import static com.valnerix.ui.news.NewsActivity.show;

public class AdditionalServicesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<AdditionalService> adds = new ArrayList<>();
        Cursor c = rows(this, "additionals");
        // Group rows are skipped, and a null is_group also fails the "0" test, so such rows are
        // dropped too.
        while (c.moveToNext())
            if ("0".equals(c.getString(c.getColumnIndex("is_group"))))
                adds.add(new AdditionalService(c.getString(c.getColumnIndex("id_additional")), c.getString(c.getColumnIndex("name")),
                        c.getString(c.getColumnIndex("adress")), c.getString(c.getColumnIndex("text")),
                        c.getString(c.getColumnIndex("url")), c.getString(c.getColumnIndex("phone")),
                        c.getString(c.getColumnIndex("type"))));
        c.close();
        // With no hex_color preference stored, the empty default is passed on to the adapter and
        // the style manager unchanged.
        String hex = prefs(this).getString("hex_color", "");
        show(this, "menu_adds", "Дополнительные услуги", new AdditionalsAdapterNewDesign(adds, hex, AppStyleManager.getInstance(this, hex)));
    }
}
