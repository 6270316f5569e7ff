/*
 * Binds a list of bills into RecyclerView rows, each showing the month name and year, the sum, a
 * recoloured bill icon and a coloured divider. Tapping a row's icon passes that bill's link to the
 * supplied listener. The divider colour comes from the hex string, prefixed with "#" on every
 * bind.
 */
package com.valnerix.ui.statement;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.data.Bill;
import com.valnerix.utils.DateUtils;

import java.util.List;

/**
 * Displays bills, each with an icon that opens its pdf
 */
public class BillsAdapterNewDesign extends RecyclerView.Adapter<BillsAdapterNewDesign.BillsViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never called with
     * it.
     */
    private List<Bill> items;
    /**
     * Colour digits without the leading "#"; Color.parseColor throws IllegalArgumentException if
     * the result is not a valid colour.
     */
    private String hex;
    private AppStyleManager appStyleManager;
    private OnPdfClickListener listener;

    public BillsAdapterNewDesign(List<Bill> items, String hex, AppStyleManager appStyleManager, OnPdfClickListener listener) {
        this.items = items;
        this.hex = hex;
        this.appStyleManager = appStyleManager;
        this.listener = listener;
    }

    @NonNull
    @Override
    public BillsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_bills, parent, false);
        return new BillsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BillsViewHolder holder, int position) {
        final Bill item = items.get(position);
        holder.tvDate.setText(DateUtils.getMonthNameByNumber(item.getMonth()) + " " + item.getYear());
        holder.tvSum.setText(item.getSum());
        // Reset on every bind because holders are recycled; the captured final item makes the tap
        // open the link of the bill currently shown.
        holder.ivBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPdfOpened(item.getLink());
            }
        });
        holder.ivBill.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_bill_new_design));
        holder.divider.setBackgroundColor(Color.parseColor("#" + hex));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the row's views once when inflated, so binds reuse them.
     */
    public class BillsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate, tvSum;
        private ImageView ivBill;
        private View divider;

        public BillsViewHolder(View view) {
            super(view);
            this.tvDate = view.findViewById(R.id.tv_item_bills_month);
            this.tvSum = view.findViewById(R.id.tv_item_bills_sum);
            this.ivBill = view.findViewById(R.id.iv_item_bills);
            this.divider = view.findViewById(R.id.view_item_bills);
        }
    }
}
