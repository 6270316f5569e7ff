/*
 * Shows owners' meetings in the shared list layout, using a minimal adapter built here over an
 * in-memory list of strings. The screen is drawn empty first. A worker thread then requests the
 * meetings for the stored login, and the reply is parsed in a runnable posted back to the main
 * thread. The list is only filled and the adapter only notified inside that runnable, so the list
 * is touched only on the main thread.
 */
package com.valnerix.ui.meetings;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnerix.Server;
import com.valnerix.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import static com.valnerix.ui.news.NewsActivity.prefs;
import static com.valnerix.ui.news.NewsActivity.show;

public class MeetingsActivity extends AppCompatActivity {

    /**
     * Each entry is the full preformatted text of one row, lines separated by "\n".
     */
    private final ArrayList<String> meetings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RecyclerView.Adapter adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                // Padding is in pixels and applies only to the top and bottom.
                tv.setPadding(0, 16, 0, 16);
                return new RecyclerView.ViewHolder(tv) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(meetings.get(position));
            }

            @Override
            public int getItemCount() {
                return meetings.size();
            }
        };
        // Unlike the other list screens, no menu key is passed here.
        show(this, "", "Собрания собственников", adapter);
        // Read on the main thread before the worker starts; when nothing is stored, the request is
        // still sent with "".
        final String login = prefs(this).getString("login_push", "");
        // Created in onCreate on the main thread, so it posts to the main looper, where views and
        // the adapter may be touched.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs off the main thread so the UI is not blocked while it waits.
                final String answer = new Server(MeetingsActivity.this).getMeetings(login);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reply must be a JSON object with an array "data". Each element
                            // needs the keys Title, Date, Address and Agenda, or getString throws
                            // and the toast below is shown.
                            JSONArray data = new JSONObject(answer).getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject m = data.getJSONObject(i);
                                // A row reads "Title" on the first line, "Date, Address" on the
                                // second and "Agenda" on the third.
                                meetings.add(m.getString("Title") + "\n" + m.getString("Date") + ", " + m.getString("Address") + "\n" + m.getString("Agenda"));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            ToastUtils.showToast(MeetingsActivity.this, "Сервер временно не отвечает");
                        }
                    }
                });
            }
        }).start();
    }
}
