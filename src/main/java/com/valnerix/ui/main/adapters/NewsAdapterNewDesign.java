/*
 * RecyclerView adapter over a List<New> held by reference. Each bind sets the row's text and title
 * weight from the item and the date color from the theme hex. It also attaches a click listener
 * that starts NewsActivity unless the hosting activity already is one.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnerix.R;
import com.valnerix.data.New;
import com.valnerix.ui.news.NewsActivity;

import java.util.List;

/** News rows: topic (bold while unread), date and text; a tap opens the news screen. */
public class NewsAdapterNewDesign extends RecyclerView.Adapter<NewsAdapterNewDesign.NewsViewHolder> {

    private Activity activity;
    private List<New> items;
    /**
     * Theme color without the leading '#'. It is prefixed at bind time, so an empty or malformed
     * value makes Color.parseColor throw.
     */
    private String hex;

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDate, tvText;

        public NewsViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_item_news_title);
            tvDate = itemView.findViewById(R.id.tv_item_news_date);
            tvText = itemView.findViewById(R.id.tv_item_news_text);
        }
    }

    public NewsAdapterNewDesign(Activity activity, List<New> items, String hex) {
        this.activity = activity;
        this.items = items;
        this.hex = hex;
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_news, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        New item = items.get(position);
        holder.tvTitle.setText(item.getTopic());
        // Set to NORMAL for read items too, since recycled views keep the previous row's typeface.
        holder.tvTitle.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.tvDate.setText(item.getDate());
        holder.tvDate.setTextColor(Color.parseColor("#" + hex));
        holder.tvText.setText(item.getText());
        // A new listener is set on every bind, replacing the one left by the recycled row's
        // previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped inside NewsActivity itself, so a tap there does not stack another copy
                // of the same screen.
                if (!(activity instanceof NewsActivity)) {
                    activity.startActivity(new Intent(activity, NewsActivity.class));
                    activity.overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return items == null ? 0 : items.size();
    }
}
