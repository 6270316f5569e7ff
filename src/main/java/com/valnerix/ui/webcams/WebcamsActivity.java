/*
 * Lists webcams from the local "webcams" table, each row becoming a Webcam of address and url,
 * shown through WebcamsAdapterNewDesign in the shared list layout. The stored "hex_color" is read
 * once and passed both to the adapter for the text color and to AppStyleManager.getInstance for
 * the icon.
 */
package com.valnerix.ui.webcams;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valnerix.AppStyleManager;
import com.valnerix.data.Webcam;
import com.valnerix.ui.main.adapters.WebcamsAdapterNewDesign;

import java.util.ArrayList;

import static com.valnerix.ui.news.NewsActivity.prefs;
import static com.valnerix.ui.news.NewsActivity.rows;
import static com.valnerix.ui.news.NewsActivity.show;

public class WebcamsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Webcam> webcams = new ArrayList<>();
        Cursor c = rows(this, "webcams");
        while (c.moveToNext())
            webcams.add(new Webcam(c.getString(c.getColumnIndex("adress")), c.getString(c.getColumnIndex("url"))));
        c.close();
        // Defaults to "" when no color is stored.
        String hex = prefs(this).getString("hex_color", "");
        show(this, "menu_webs", "Веб-камеры", new WebcamsAdapterNewDesign(this, webcams, hex, AppStyleManager.getInstance(this, hex)));
    }
}
