/*
 * Shows meter entries as cards with the name and units, the factory number, an icon for the meter
 * type and up to three latest readings, added as child views. Each item's values string is split
 * on ';' into entries and each entry on '---' into a date, a value, a not-sent flag and an
 * optional error text. Entries are sorted newest first by their dd.MM.yyyy date, and the first
 * three are inflated into layoutValues. Clicks on the whole card and on the add button both go to
 * the shared OnCounterMytishiClickListener with the holder's current adapter position. The
 * Activity provides the layout inflater for the reading rows.
 */
package com.valnerix.ui.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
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

import com.valnerix.R;
import com.valnerix.data.CounterMytishi;
import com.valnerix.ui.counters.OnCounterMytishiClickListener;
import com.valnerix.utils.DigitUtils;
import com.valnerix.utils.Logger;
import com.valnerix.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountersAdapterNewDesign extends RecyclerView.Adapter<CountersAdapterNewDesign.CountersViewHolder> {

    private List<CounterMytishi> items;
    /**
     * Needed as a Context for the inflater in setCounterValues.
     */
    private Activity context;
    private String hex;
    /**
     * Passed to every holder for card clicks and also used directly for the add button.
     */
    private OnCounterMytishiClickListener listener;

    public class CountersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnCounterMytishiClickListener listener;
        private TextView tvTitle;
        private TextView tvFactoryNum;
        private LinearLayout layoutValues;
        private Button btnAdd;
        private View divider;

        public CountersViewHolder(View itemView, OnCounterMytishiClickListener listener) {
            super(itemView);
            this.listener = listener;
            // The holder handles card clicks itself, so its listener is fixed at creation rather
            // than set per bind.
            itemView.setOnClickListener(this);
            tvTitle = itemView.findViewById(R.id.tv_item_main_counter_name);
            tvFactoryNum = itemView.findViewById(R.id.tv_item_main_counter_number);
            layoutValues = itemView.findViewById(R.id.layout_item_main_counter_values);
            btnAdd = itemView.findViewById(R.id.btn_item_main_counter_add);
            divider = itemView.findViewById(R.id.divider_item_main_counter);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time and can be RecyclerView.NO_POSITION (-1)
            // while an update is pending; the listener receives it unchanged.
            listener.selectCounter(getAdapterPosition());
        }
    }

    public CountersAdapterNewDesign(Activity context, OnCounterMytishiClickListener listener, List<CounterMytishi> items, String hex) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.hex = hex;
    }

    @NonNull
    @Override
    public CountersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_counters_new_design, parent, false);
        return new CountersViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(final CountersViewHolder holder, int position) {
        final CounterMytishi item = items.get(position);
        setGeneralInfo(holder, item);
        setCounterIcon(holder, item.name);
        // getValues must be non-null; String.split never returns null, and an empty string gives
        // one empty entry, which the parser then skips.
        setCounterValues(holder, item.getValues().split(";"));
        setColors(holder);
        // Set on every bind, and it reads the position when clicked rather than capturing the
        // bound position.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addCount(holder.getAdapterPosition());
            }
        });
    }

    private void setGeneralInfo(CountersViewHolder holder, CounterMytishi item) {
        String titleConcat;
        String title = item.getName();
        // Units are added after a comma only when they are non-null and non-empty, e.g. name
        // "Water" with units "m3" shows "Water, m3".
        if (item.getUnits() != null && !item.getUnits().equals("")) {
            titleConcat = title + ", " + item.getUnits();
        } else titleConcat = title;
        holder.tvTitle.setText(titleConcat);
        holder.tvFactoryNum.setText(item.getFactoryNum());
    }

    private void setCounterIcon(CountersViewHolder holder, String counterName) {
        // Keyword groups are tested in order against the lowercased name, and the first match
        // picks the icon, so a name that matches two groups gets the earlier one; no match clears
        // the drawable so a recycled holder drops its old icon.
        if (counterName.toLowerCase().contains("эл")) {
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_counter_electric_new_design, 0, 0, 0);
        } else if (counterName.toLowerCase().contains("хвс") ||
                counterName.toLowerCase().contains("холодн") ||
                counterName.toLowerCase().contains("хвc")) {
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_counter_cold_water_new_design, 0, 0, 0);
        } else if (counterName.toLowerCase().contains("гвс") ||
                counterName.toLowerCase().contains("горяч") ||
                counterName.toLowerCase().contains("гвc")) {
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_counter_hot_water_new_design, 0, 0, 0);
        } else if (counterName.toLowerCase().contains("отопл")) {
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_counter_heating_new_design, 0, 0, 0);
        } else if (counterName.toLowerCase().contains("газ")) {
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_counter_gas_new_design, 0, 0, 0);
        } else
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    }

    private void setCounterValues(CountersViewHolder holder, String[] valuesSeparated) {
        // The inflater comes from the Activity passed at construction.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<String[]> mValuesList = new ArrayList<>();
        String[] threeLastJsonCountersValues;
        if (valuesSeparated != null && valuesSeparated.length > 0) {

            for (String anItem : valuesSeparated) {
                // An entry with fewer than three parts (a meter with no readings yet) gives no row;
                // with four or more, only the first four are kept.
                if (anItem.split("---").length > 3) {
                    mValuesList.add(new String[]{
                            anItem.split("---")[0],
                            anItem.split("---")[1],
                            anItem.split("---")[2],
                            anItem.split("---")[3]});
                } else if (anItem.split("---").length > 2)
                    mValuesList.add(new String[]{
                            anItem.split("---")[0],
                            anItem.split("---")[1],
                            anItem.split("---")[2]
                    });

            }

            try {
                // Parsed dates are compared and the order is reversed, so the newest reading comes
                // first; an unparsable date in any entry throws from compare, and that is only
                // logged below, so the list is then not guaranteed to be in date order.
                Collections.sort(mValuesList, Collections.reverseOrder(new Comparator<String[]>() {

                    // A new formatter is built for each sort, so it is never shared between binds.
                    DateFormat f = new SimpleDateFormat("dd.MM.yyyy");

                    @Override
                    public int compare(String[] o1, String[] o2) {
                        try {
                            return f.parse(o1[0]).compareTo(f.parse(o2[0]));
                        } catch (ParseException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                }));
            } catch (IllegalArgumentException e) {
                Logger.errorLog(CountersAdapterNewDesign.class, e.getMessage());
            }

            // Keeps at most three rows: 5 parsed entries give 3 rows, 2 give 2, and none give 0.
            int amount = 3;
            if (mValuesList.size() >= amount) {
                // Only the array's length is used, as the number of rows to show.
                threeLastJsonCountersValues = new String[amount];
            } else threeLastJsonCountersValues = new String[mValuesList.size()];

            // Clears the rows from an earlier bind of this recycled holder before adding new ones.
            holder.layoutValues.removeAllViews();
            for (int i = 0; i < threeLastJsonCountersValues.length; i++) {
                String[] valueSplit = mValuesList.get(i);
                // Inflated without a parent, so addView gives the child default layout params.
                View child = inflater.inflate(R.layout.item_counter_value_new_design, null);
                TextView tvDate = child.findViewById(R.id.tv_item_counter_value_date);
                TextView tvValue = child.findViewById(R.id.tv_item_counter_value_value);
                TextView tvError = child.findViewById(R.id.tv_item_counter_value_error_text);
                ImageView ivNotSent = child.findViewById(R.id.iv_item_counter_value_not_sent);
                tvDate.setText(valueSplit[0]);
                String roundedDigit = DigitUtils.roundDigit(StringUtils.fixIncorrectDoubleValuesFromString(valueSplit[1]));
                tvValue.setText(roundedDigit);
                // Flag "1" shows the not-sent icon, and also the error text if the entry had a
                // fourth field; each row is freshly inflated, so nothing needs resetting for other
                // flags.
                if (valueSplit[2].equals("1")) {
                    ivNotSent.setVisibility(View.VISIBLE);
                    if (valueSplit.length > 3) {
                        tvError.setText(valueSplit[3]);
                        tvError.setVisibility(View.VISIBLE);
                    }
                } else ivNotSent.setVisibility(View.INVISIBLE);
                holder.layoutValues.addView(child);
            }
        }
    }

    private void setColors(CountersViewHolder holder) {
        // Colouring only applies on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.btnAdd.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#" + hex)}));
            // The divider uses the same parsed accent colour as the button tint.
            holder.divider.setBackgroundColor(Color.parseColor("#" + hex));
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        if (items == null) return 0;
        return items.size();
    }

}
