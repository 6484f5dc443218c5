/*
 * Feeds a list of transactions to an AdapterView. getCount and getItem read the list given to the
 * constructor, and getItemId is the position. getView inflates item_transaction_history when no
 * row can be reused and stores a ViewHolder in the row's tag. It then sets the coupon code, points
 * and date from the transaction at that position.
 */
package com.valbelix.remap.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbelix.loyaltylibrary.modal.java.TransactionHistory;
import com.valbelix.remap.R;

import java.util.List;

/**
 * Shows one row per transaction, in the coupon, points and date columns of the list's headers.
 */
public class TransactionHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<TransactionHistory> transactions;

    public TransactionHistoryAdapter(Context context, List<TransactionHistory> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    /**
     * The position is the id, so ids hold only while the list keeps its order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled. A row's views are looked up once, when it is inflated, and every bind
     * overwrites all three fields.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // No row to reuse: inflate one, with attachToRoot false because the AdapterView attaches
        // it, and tag it with its holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_transaction_history, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TransactionHistory transaction = (TransactionHistory) getItem(position);
        viewHolder.tvCouponCode.setText(transaction.getCouponCode());
        viewHolder.tvPoints.setText(transaction.getPoints());
        viewHolder.tvDate.setText(transaction.getDate());
        return convertView;
    }

    /**
     * Keeps one row's TextViews so reused rows skip findViewById.
     */
    static class ViewHolder {
        final TextView tvCouponCode;
        final TextView tvPoints;
        final TextView tvDate;

        ViewHolder(View view) {
            tvCouponCode = view.findViewById(R.id.tvCouponCode);
            tvPoints = view.findViewById(R.id.tvPoints);
            tvDate = view.findViewById(R.id.tvDate);
        }
    }
}
