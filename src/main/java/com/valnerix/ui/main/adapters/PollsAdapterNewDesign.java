/*
 * RecyclerView adapter over a List<Poll>, built like the news adapter. Each bind writes the topic
 * and a question count colored with the theme hex. It also sets a click listener that opens
 * QuestionsActivity unless the host already is one.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnerix.R;
import com.valnerix.data.Poll;
import com.valnerix.ui.polls.QuestionsActivity;

import java.util.List;

/** Poll rows: topic and question count; a tap opens the polls screen. */
public class PollsAdapterNewDesign extends RecyclerView.Adapter<PollsAdapterNewDesign.PollsViewHolder> {

    private Activity activity;
    private List<Poll> items;
    /**
     * Stored without '#'; bind prefixes it, so an empty or malformed value makes Color.parseColor
     * throw.
     */
    private String hex;

    public class PollsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvCount;

        public PollsViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_item_poll_title);
            tvCount = itemView.findViewById(R.id.tv_item_poll_count);
        }
    }

    public PollsAdapterNewDesign(Activity activity, List<Poll> items, String hex) {
        this.activity = activity;
        this.items = items;
        this.hex = hex;
    }

    @NonNull
    @Override
    public PollsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PollsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_polls, parent, false));
    }

    @Override
    public void onBindViewHolder(PollsViewHolder holder, int position) {
        Poll item = items.get(position);
        holder.tvTitle.setText(item.getTopic());
        // The count shown is getAnswersCount, labelled as the number of questions.
        holder.tvCount.setText("Вопросов: " + item.getAnswersCount());
        holder.tvCount.setTextColor(Color.parseColor("#" + hex));
        // Set again on each bind, so a recycled row never keeps an older listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside QuestionsActivity the tap does nothing, so the screen is not opened on
                // top of itself.
                if (!(activity instanceof QuestionsActivity)) {
                    activity.startActivity(new Intent(activity, QuestionsActivity.class));
                    activity.overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows when the list is null.
        return items == null ? 0 : items.size();
    }
}
