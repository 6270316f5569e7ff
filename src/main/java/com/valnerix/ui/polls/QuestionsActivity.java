/*
 * Lists polls from the local "group_questions" table. Each row becomes a Poll with its integer id
 * and question count turned into strings. After the cursor is closed, the list goes to
 * NewsActivity.show under the "menu_polls" title key, with the stored hex_color given to
 * PollsAdapterNewDesign.
 */
package com.valnerix.ui.polls;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valnerix.data.Poll;
import com.valnerix.ui.main.adapters.PollsAdapterNewDesign;

import java.util.ArrayList;

import static com.valnerix.ui.news.NewsActivity.prefs;
import static com.valnerix.ui.news.NewsActivity.rows;
import static com.valnerix.ui.news.NewsActivity.show;

public class QuestionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Poll> polls = new ArrayList<>();
        Cursor c = rows(this, "group_questions");
        while (c.moveToNext())
            polls.add(new Poll(String.valueOf(c.getInt(c.getColumnIndex("_id"))), c.getString(c.getColumnIndex("name")),
                    String.valueOf(c.getInt(c.getColumnIndex("col_questions")))));
        c.close();
        show(this, "menu_polls", "Опросы", new PollsAdapterNewDesign(this, polls, prefs(this).getString("hex_color", "")));
    }
}
