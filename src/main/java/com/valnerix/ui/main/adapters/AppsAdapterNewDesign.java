/*
 * Shows a list of AppItem requests as rows with a number, a date, a title and an open button.
 * Binding always runs in the same order: text, click handler, last-row background, then colours.
 * The open button makes a Server call for the request and starts one of two detail activities,
 * chosen by whether isCons equals "1". It passes the item's number and payment fields as extras.
 * The Activity given to the constructor is used to build the Server, to launch the activity and to
 * set the transition.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.AppItem;
import com.valnerix.ui.apps.AppActivity;
import com.valnerix.ui.apps.AppActivity_Cons;

import java.util.List;

public class AppsAdapterNewDesign extends  RecyclerView.Adapter<AppsAdapterNewDesign.AppsViewHolder> {

    /**
     * Only the exact value "1" selects AppActivity_Cons and read_app_cons; any other value takes
     * the regular path, and null makes the click throw.
     */
    private String isCons;
    private Activity activity;
    private List<AppItem> items;
    private String hex;
    private AppStyleManager appStyleManager;

    public class AppsViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAppNumber;
        private TextView tvDate;
        private TextView tvTitle;
        private Button btnOpen;
        private ConstraintLayout layoutMain;
        private Drawable background;

        public AppsViewHolder(View itemView) {
            super(itemView);
            tvAppNumber = itemView.findViewById(R.id.tv_app_item_app_number);
            tvDate = itemView.findViewById(R.id.tv_app_item_date);
            tvTitle = itemView.findViewById(R.id.tv_app_item_title);
            btnOpen = itemView.findViewById(R.id.btn_app_item_open);
            layoutMain = itemView.findViewById(R.id.layout_app_item);
            // Cached at creation so hideLastAppBackground can restore it on recycled holders.
            background = layoutMain.getBackground();
        }
    }

    public AppsAdapterNewDesign(Activity activity,
                                List<AppItem> items,
                                String hex,
                                String isCons,
                                AppStyleManager appStyleManager) {
        this.activity = activity;
        this.items = items;
        this.hex = hex;
        this.appStyleManager = appStyleManager;
        this.isCons = isCons;
    }

    @NonNull
    @Override
    public AppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_apps_new_design, parent, false);
        return new AppsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AppsViewHolder holder, int position) {
        AppItem item = items.get(position);
        setGeneralInfo(holder, item);
        setOnOpenClick(holder, item);
        hideLastAppBackground(holder, position);
        setColors(holder);
    }

    private void setGeneralInfo(AppsViewHolder holder, AppItem item) {
        // The request number is concatenated as text after a fixed label.
        holder.tvAppNumber.setText("Заявка №" + item.getNumber());
        holder.tvDate.setText(item.getDate());
        holder.tvTitle.setText(item.getTitle());
    }

    private void hideLastAppBackground(AppsViewHolder holder, int position) {
        // With 3 items, only position 2 gets a null background; positions 0 and 1 get the cached
        // one.
        if (position + 1 == items.size()) {
            holder.layoutMain.setBackground(null);
        } else holder.layoutMain.setBackground(holder.background);
    }

    private void setOnOpenClick(AppsViewHolder holder, final AppItem item) {
        // The listener is replaced on every bind and captures the item itself, so it acts on the
        // item that was bound last.
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A new Server is built from the host activity on each click.
                Server server = new Server(activity);
                if (isCons.equals("1")) {
                    intent = new Intent(activity, AppActivity_Cons.class);
                    // The Server call is made with the same number as the extra, before the
                    // activity starts.
                    server.read_app_cons(item.getNumber());
                } else {
                    intent = new Intent(activity, AppActivity.class);
                    server.read_app(item.getNumber());
                }
                // The opened activity must read these extras with the same string keys.
                intent.putExtra("number", item.getNumber());
                intent.putExtra("is_pay", item.getIsPay());
                intent.putExtra("paid_sum", item.getPaySum());
                intent.putExtra("paid_service_text", item.getPayService());
                activity.startActivity(intent);
                // Replaces the default transition with the slide animations; it has to come right
                // after startActivity to apply to that launch.
                activity.overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            }
        });
    }

    private void setColors(AppsViewHolder holder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This adapter colours the button text, not its background tint.
            holder.btnOpen.setTextColor(Color.parseColor("#" + hex));

            // The recoloured icon is placed as the left compound drawable of the title.
            Drawable app_icon = appStyleManager.changeDrawableColor(R.drawable.ic_app_icon_new_design);
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(app_icon, null, null, null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        if (items == null) return 0;
        return items.size();
    }
}
