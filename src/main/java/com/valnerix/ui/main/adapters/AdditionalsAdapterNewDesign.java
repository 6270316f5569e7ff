/*
 * Shows a list of AdditionalService entries as rows with a name, a phone line and a site line, and
 * hides the phone or site line when its text is empty. onCreateViewHolder inflates a row, and the
 * holder caches its views along with the row layout's original background. onBindViewHolder fills
 * in the text and sets visibility, then applies the accent colour from hex and removes the
 * background from the last row only. The hex string and AppStyleManager are shared by every row
 * and are only used on API 23 and above.
 */
package com.valnerix.ui.main.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.ui.additionalServices.AdditionalService;

import java.util.List;

public class AdditionalsAdapterNewDesign extends RecyclerView.Adapter<AdditionalsAdapterNewDesign.AdditionalsViewHolder> {

    /**
     * Held by reference to the caller's list; getItemCount treats null as an empty list.
     */
    private List<AdditionalService> items;
    /**
     * Accent colour as hex digits without a leading '#', which setColors adds before
     * Color.parseColor, e.g. "1E88E5" is parsed as "#1E88E5"; a value parseColor rejects throws
     * during binding on API 23+.
     */
    private String hex;
    private AppStyleManager appStyleManager;

    public class AdditionalsViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private Button btnOpen;
        private LinearLayout layoutMain;
        private View additional_phone;
        private TextView add_phone;
        private View additional_site;
        private TextView add_site;
        private ImageView image_phone;
        private Drawable background;

        public AdditionalsViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_item_main_additional_descr);
            btnOpen = itemView.findViewById(R.id.btn_item_main_additional);
            layoutMain = itemView.findViewById(R.id.layout_item_main_additional);
            // Captured once at creation so a holder that was bound as the last row can get its
            // background back when reused for an earlier position.
            background = layoutMain.getBackground();
            additional_phone = itemView.findViewById(R.id.additional_phone);
            add_phone = itemView.findViewById(R.id.add_phone);
            additional_site = itemView.findViewById(R.id.additional_site);
            add_site = itemView.findViewById(R.id.add_site);
            image_phone = itemView.findViewById(R.id.image_phone);
        }
    }

    public AdditionalsAdapterNewDesign(List<AdditionalService> itemsList, String hex, AppStyleManager appStyleManager) {
        this.items = itemsList;
        this.hex = hex;
        this.appStyleManager = appStyleManager;
    }

    @NonNull
    @Override
    public AdditionalsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_additionals_new_design, parent, false);
        return new AdditionalsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdditionalsViewHolder holder, int position) {
        AdditionalService item = items.get(position);
        holder.tvTitle.setText(item.getName());
        String phone = item.getPhone();
        String site = item.getAddress();
        holder.add_phone.setText(phone);
        holder.add_site.setText(site);
        // The rows are collapsed with GONE so they take no space; the else branches restore
        // VISIBLE because recycled holders keep their last state.
        if(phone.equals("")){
            holder.additional_phone.setVisibility(View.GONE);
        } else holder.additional_phone.setVisibility(View.VISIBLE);
        if(site.equals("")){
            holder.additional_site.setVisibility(View.GONE);
        } else holder.additional_site.setVisibility(View.VISIBLE);
        setColors(holder);
        // Only the final position, e.g. position 4 of 5 items, loses its background; every other
        // row gets the cached drawable back.
        if (position + 1 == items.size()) {
            holder.layoutMain.setBackground(null);
        } else holder.layoutMain.setBackground(holder.background);
    }

    private void setOnOpenClick(AdditionalsViewHolder holder) {
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setColors(AdditionalsViewHolder holder) {
        // Colouring runs only on API 23 (M) and above; older devices keep the layout's own
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A single empty state set makes the tint apply in every button state.
            holder.btnOpen.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#" + hex)}));

            // The phone icon is recoloured through AppStyleManager on every bind, not once per
            // holder.
            Drawable phone = appStyleManager.changeDrawableColor(R.drawable.phone);
            holder.image_phone.setImageDrawable(phone);

            holder.add_phone.setLinkTextColor(Color.parseColor("#" + hex));
            holder.add_site.setLinkTextColor(Color.parseColor("#" + hex));
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never reached with it.
        if (items == null) return 0;
        return items.size();
    }
}
