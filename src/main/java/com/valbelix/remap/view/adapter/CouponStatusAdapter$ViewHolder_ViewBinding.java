/*
 * Binds the three text views of a coupon status row into its view holder and releases them again.
 * The constructor looks up each id in the inflated row, and unbind clears the holder's fields;
 * unbind may be called only once per binding.
 */
package com.valbelix.remap.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class CouponStatusAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CouponStatusAdapter.ViewHolder target;

    public CouponStatusAdapter$ViewHolder_ViewBinding(CouponStatusAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tvUpiCode = Utils.findRequiredViewAsType(source, R.id.tvUpiCode, "field 'tvUpiCode'", TextView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
        target.tvMesasge = Utils.findRequiredViewAsType(source, R.id.tvMesasge, "field 'tvMesasge'", TextView.class);
    }

    @Override
    public void unbind() {
        CouponStatusAdapter.ViewHolder target = this.target;
        // A second unbind finds the target already null and throws, so clearing cannot silently
        // repeat.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvUpiCode = null;
        target.tvStatus = null;
        target.tvMesasge = null;
    }
}
