/*
 * Binds a list of Webcam records to RecyclerView rows, one per camera, each showing the address in
 * the given text color with a recolored webcam icon. The constructor keeps the passed list
 * reference, and rows read from it at bind time, so later changes show only after the caller
 * notifies the adapter. The Activity is used to start the view intent for the tapped camera's url.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.data.Webcam;

import java.util.List;

/** Webcam rows: the camera's address; a tap opens its url in a viewer. */
public class WebcamsAdapterNewDesign extends RecyclerView.Adapter<WebcamsAdapterNewDesign.WebcamsViewHolder> {

    private Activity activity;
    private List<Webcam> items;
    /**
     * Color without the leading '#', because binding prepends it: "23b6ed" becomes "#23b6ed". A
     * value Color.parseColor cannot read makes binding throw IllegalArgumentException.
     */
    private String hex;
    private AppStyleManager appStyleManager;

    public class WebcamsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAddress;

        public WebcamsViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(R.id.tv_item_webcam_address);
        }
    }

    public WebcamsAdapterNewDesign(Activity activity, List<Webcam> items, String hex, AppStyleManager appStyleManager) {
        this.activity = activity;
        this.items = items;
        this.hex = hex;
        this.appStyleManager = appStyleManager;
    }

    @NonNull
    @Override
    public WebcamsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WebcamsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_webcams, parent, false));
    }

    @Override
    public void onBindViewHolder(WebcamsViewHolder holder, int position) {
        final Webcam item = items.get(position);
        holder.tvAddress.setText(item.getAddress());
        holder.tvAddress.setTextColor(Color.parseColor("#" + hex));
        // The webcam drawable goes on the left of the text at its intrinsic size, and the other
        // three sides are cleared. The drawable comes from appStyleManager.changeDrawableColor.
        holder.tvAddress.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_menu_webcams), null, null, null);
        // Each bind sets a new listener that captures this position's item, so a recycled holder
        // opens the url of the camera it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app handles ACTION_VIEW for this uri, startActivity throws
                // ActivityNotFoundException.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never calls onBindViewHolder against
        // it.
        return items == null ? 0 : items.size();
    }
}
