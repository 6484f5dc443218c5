/*
 * Feeds a list of coupon status records to a list view, one row per record, with item ids equal to
 * list positions. getView reuses recycled rows through a view holder stored as the row's tag, then
 * fills the status, a points message and the code from the record at that position.
 */
package com.valbelix.remap.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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

public class CouponStatusAdapter extends BaseAdapter
{
    private final Context context;
    private final List<CouponStatus> couponStatusList;
    
    public CouponStatusAdapter(Context context, List<CouponStatus> couponStatusList) {
        this.context = context;
        this.couponStatusList = couponStatusList;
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
        // A new row is inflated only when the list offers nothing to recycle; the holder is kept
        // in the tag so later reuse skips the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.upi_status_adapter_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        CouponStatus couponStatus = (CouponStatus) getItem(position);
        
        String status = couponStatus.getStatus();
        viewHolder.tvStatus.setText(status);
        viewHolder.tvMesasge.setVisibility(View.GONE);
        // The comparison with the valid label ignores case; any other status, including an empty
        // one, is drawn in the primary colour, while a match is drawn in dark green.
        if (!status.equalsIgnoreCase(context.getString(R.string.lbl_valid))) {
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        else {
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
        }
        
        // The message line ends up visible on every row, showing the record's points whatever the
        // status.
        viewHolder.tvMesasge.setVisibility(View.VISIBLE);
        viewHolder.tvMesasge.setText(couponStatus.getPoints());
        
        String upiCode = couponStatus.getUpiCode();
        viewHolder.tvUpiCode.setText(upiCode);
        
        return convertView;
    }
    
    class ViewHolder {
        @BindView(R.id.tvUpiCode) TextView tvUpiCode;
        @BindView(R.id.tvStatus) TextView tvStatus;
        @BindView(R.id.tvMesasge) TextView tvMesasge;
        
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
