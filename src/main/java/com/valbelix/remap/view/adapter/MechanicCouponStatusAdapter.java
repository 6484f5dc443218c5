/*
 * Lists coupon status records for a mechanic, one row per record, and chooses how each row looks
 * from its status text and from the isFromVerify flag given at construction. getView recycles rows
 * through a holder in the row tag, hides the message line, then colours the status and reveals the
 * message only for the cases that use it.
 */
package com.valbelix.remap.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valbelix.loyaltylibrary.modal.java.CouponStatus;
import com.valbelix.remap.R;

import java.util.List;

public class MechanicCouponStatusAdapter extends BaseAdapter {

    private final Context context;
    private final List<CouponStatus> couponStatusList;
    /**
     * Fixed for the adapter's life; when true, valid rows do not show their points.
     */
    private final boolean isFromVerify;

    public MechanicCouponStatusAdapter(Context context, List<CouponStatus> couponStatusList,
                                       boolean isFromVerify) {
        this.context = context;
        this.couponStatusList = couponStatusList;
        this.isFromVerify = isFromVerify;
    }

    @Override
    public int getCount() {
        return couponStatusList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponStatusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mechanic_upi_status_adapter_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CouponStatus couponStatus = (CouponStatus) getItem(position);

        String status = couponStatus.getStatus();
        viewHolder.tvStatus.setText(status);
        // Hiding the message first matters because a recycled row may still show the message from
        // the record it held before.
        viewHolder.tvMesasge.setVisibility(View.GONE);
        // Both label checks ignore case. A status matching neither label is drawn in the primary
        // colour with no message; a genuine part status is green and shows the record's message
        // when it is non-empty; a valid status is green.
        if (!status.equalsIgnoreCase(context.getString(R.string.lbl_valid)) && !status.equalsIgnoreCase(context.getString(R.string.lbl_genuine_part))) {
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

        } else if (status.equalsIgnoreCase(context.getString(R.string.lbl_genuine_part))) {
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
            if (!TextUtils.isEmpty(couponStatus.getMessage())) {
                viewHolder.tvMesasge.setText(couponStatus.getMessage());
                viewHolder.tvMesasge.setVisibility(View.VISIBLE);
            }

        } else {
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
        }


        // Example: a status equal to the valid label with isFromVerify false gives a green status
        // and the points in the message line; the same record with isFromVerify true keeps the
        // message hidden.
        if (!isFromVerify && status.equalsIgnoreCase(context.getString(R.string.lbl_valid))) {
            viewHolder.tvMesasge.setVisibility(View.VISIBLE);
            viewHolder.tvMesasge.setText(couponStatus.getPoints());
        }

        String upiCode = couponStatus.getUpiCode();
        viewHolder.tvUpiCode.setText(upiCode);

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.tvUpiCode)
        TextView tvUpiCode;
        @BindView(R.id.tvStatus)
        TextView tvStatus;
        @BindView(R.id.tvMesasge)
        TextView tvMesasge;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
