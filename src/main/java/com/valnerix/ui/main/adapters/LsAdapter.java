/*
 * Shows personal accounts (Ls) as cards with a number, a month and an address, plus either a debt
 * line or a pay button. Whether the debt text contains a fixed no-debt phrase decides which of the
 * two appears. The last card gets zero margins and no background, and every other card gets back
 * the layout params and background its holder cached at creation. The delete icon reports the
 * account number to OnLsDeleteListener, and the pay button opens CostActivity with the 1-based
 * position and the debt text.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerix.R;
import com.valnerix.data.Ls;
import com.valnerix.ui.others.OnLsDeleteListener;
import com.valnerix.ui.statement.CostActivity;

import java.util.List;

public class LsAdapter extends RecyclerView.Adapter<LsAdapter.LsViewHolder> {

    private OnLsDeleteListener onLsDeleteListener;

    private Activity activity;

    private List<Ls> items;

    private String hex;

    public class LsViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLsNumber;
        private TextView tvAddress;
        private TextView tvDebt;
        private TextView tvMonth;
        private ImageView ivDeleteLs;
        private Button btnPay;
        private View dividerDebt;
        private LinearLayout cardView;
        /**
         * The original params and background are read once from the inflated layout so a holder
         * recycled from the last position can restore them.
         */
        private ViewGroup.LayoutParams cardParams, payParams;
        private Drawable cardBackground;

        public LsViewHolder(View itemView) {
            super(itemView);
            tvLsNumber = itemView.findViewById(R.id.tv_item_ls_main_num_ls);
            tvAddress = itemView.findViewById(R.id.tv_item_ls_main_address);
            tvDebt = itemView.findViewById(R.id.tv_item_ls_main_debt);
            tvMonth = itemView.findViewById(R.id.tv_item_ls_main_month);
            ivDeleteLs = itemView.findViewById(R.id.iv_item_ls_main_delete);
            btnPay = itemView.findViewById(R.id.btn_item_ls_main_pay);
            dividerDebt = itemView.findViewById(R.id.divider_item_ls_main);
            cardView = itemView.findViewById(R.id.card_item_ls_main);
            cardParams = cardView.getLayoutParams();
            payParams = btnPay.getLayoutParams();
            cardBackground = cardView.getBackground();

        }
    }

    public LsAdapter(final OnLsDeleteListener onLsDeleteListener, Activity activity, List<Ls> items, String hex) {
        this.onLsDeleteListener = onLsDeleteListener;
        this.activity = activity;
        this.items = items;
        this.hex = hex;
    }

    @NonNull
    @Override
    public LsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ls_main_new_design, parent, false);
        return new LsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final LsViewHolder holder, final int position) {
        final Ls item = items.get(position);
        setGeneralInfo(holder, item);
        setDebtTextOrPayButton(holder, item);
        setLastButtonPayMargins(holder, position);
        // The pay listener captures this bind's position, which stays as bound until the row is
        // bound again.
        setOnClickListeners(holder, item, position);
        setColors(holder);

    }

    private void setGeneralInfo(LsViewHolder holder, Ls item) {
        holder.tvLsNumber.setText("Лицевой счет № " + item.getLsNumber());
        holder.tvMonth.setText(item.getMonth());
        holder.tvAddress.setText(item.getAddress());
        // Selecting the address view is what lets a marquee-ellipsized TextView scroll; it only
        // has an effect if the layout sets marquee.
        holder.tvAddress.setSelected(true);
        holder.tvDebt.setText(item.getDebtString());
    }

    /**
     * The phrase is matched against the lowercased debt text; any other text is treated as a
     * payable amount, and getDebtString must be non-null.
     */
    private void setDebtTextOrPayButton(LsViewHolder holder, Ls item) {
        //если задолженность отсутствует, то скрыть кнопку "оплатить"
        if (item.getDebtString().toLowerCase().contains("нет задолженности")) {
            holder.btnPay.setVisibility(View.GONE);
            // Both branches set all three views, because a recycled holder may still show the
            // other state.
            holder.tvDebt.setVisibility(View.VISIBLE);
            holder.dividerDebt.setVisibility(View.VISIBLE);
        } else {
            holder.btnPay.setVisibility(View.VISIBLE);
            holder.tvDebt.setVisibility(View.GONE);
            holder.dividerDebt.setVisibility(View.GONE);
            // The debt text sits between a fixed label and a currency suffix, so "1500.00" shows
            // the label, 1500.00, then the suffix.
            holder.btnPay.setText("Оплатить " + item.getDebtString() + " руб");
        }
    }

    private void setOnClickListeners(LsViewHolder holder, final Ls item, final int position) {
        holder.ivDeleteLs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the account number is reported; the adapter itself does not change items
                // here.
                onLsDeleteListener.onLsDeleteClicked(item.getLsNumber());
            }
        });

        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CostActivity.class);
                // The position is sent 1-based as a string, e.g. the first card sends "1".
                intent.putExtra("ls_to_choose", String.valueOf(position + 1));
                intent.putExtra("debt_from_main", item.getDebtString());
                activity.startActivity(intent);
            }
        });
    }

    //margin последней карточки и кнопки "оплатить"
    private void setLastButtonPayMargins(LsViewHolder holder, int position) {
        // Only the last card gets zero margins and no background; a holder reused for another card
        // gets the layout's own back.
        if (position + 1 == items.size()) {
            Resources r = activity.getResources();
            // All four margins are converted from 0 dp, which is 0 px at any density, so the card
            // has no margins.
            float px_left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
            float px_top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
            float px_right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
            float px_bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
            // New params replace the holder's current ones, while cardParams keeps the original
            // for when the holder is rebound elsewhere.
            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lay.setMargins(Math.round(px_left), Math.round(px_top), Math.round(px_right), Math.round(px_bottom));
            holder.cardView.setLayoutParams(lay);
            holder.cardView.setBackground(null);
            // Copies the button's current params, zeroes their margins, then wraps them as
            // LinearLayout params.
            ViewGroup.MarginLayoutParams marginlp = new ViewGroup.MarginLayoutParams(holder.btnPay.getLayoutParams());
            marginlp.setMargins(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginlp);
            holder.btnPay.setLayoutParams(layoutParams);
        } else {
            // Restores all three cached values because this holder may previously have been bound
            // as the last card.
            holder.cardView.setLayoutParams(holder.cardParams);
            holder.cardView.setBackground(holder.cardBackground);
            holder.btnPay.setLayoutParams(holder.payParams);
        }
    }

    private void setColors(LsViewHolder holder) {
        // Colouring only applies on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.btnPay.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#" + hex)}));
            holder.dividerDebt.setBackgroundColor(Color.parseColor("#" + hex));
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        if (items == null) return 0;
        return items.size();
    }
}
