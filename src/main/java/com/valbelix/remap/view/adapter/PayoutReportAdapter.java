/*
 * Feeds a list of payouts to an AdapterView. The list passed to the constructor backs getCount and
 * getItem, and positions serve as ids. getView inflates item_payout only when no row can be
 * reused, otherwise it reads the holder from the row's tag. It then writes the month and year, the
 * SMS amount and the points amount into the row.
 */
package com.valbelix.remap.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbelix.loyaltylibrary.modal.java.Payout;
import com.valbelix.remap.R;

import java.util.List;

/**
 * Shows one row per payout: month and year, the SMS amount and the points amount.
 */
public class PayoutReportAdapter extends BaseAdapter {

    private final Context context;
    private final List<Payout> payouts;

    public PayoutReportAdapter(Context context, List<Payout> payouts) {
        this.context = context;
        this.payouts = payouts;
    }

    @Override
    public int getCount() {
        return payouts.size();
    }

    @Override
    public Object getItem(int position) {
        return payouts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds every field on every call, so a reused row never keeps text from the payout it showed
     * before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // No reusable row: inflate one without attaching it, since the AdapterView adds it itself,
        // and store its views in the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_payout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Payout payout = (Payout) getItem(position);
        // Month and year are joined with one space, so month "March" and year 2023 give "March
        // 2023".
        viewHolder.tvMonth.setText(payout.getMonth() + " " + payout.getYear());
        // Both amounts are passed as format arguments to string resources. The resource text
        // decides the words around each number and how it is formatted.
        viewHolder.tvSmsAmount.setText(context.getString(R.string.row_sms_amount, payout.getSmsAmount()));
        viewHolder.tvPointsAmount.setText(context.getString(R.string.row_points, payout.getPointsAmount()));
        return convertView;
    }

    static class ViewHolder {
        final TextView tvMonth;
        final TextView tvSmsAmount;
        final TextView tvPointsAmount;

        ViewHolder(View view) {
            tvMonth = view.findViewById(R.id.tvMonth);
            tvSmsAmount = view.findViewById(R.id.tvSmsAmount);
            tvPointsAmount = view.findViewById(R.id.tvPointsAmount);
        }
    }
}
