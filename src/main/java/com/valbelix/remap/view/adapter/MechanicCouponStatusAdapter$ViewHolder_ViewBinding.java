/*
 * Resolves the code, status and message text views of a mechanic coupon status row into its view
 * holder, and nulls them again on unbind. Each lookup fails if the layout lacks the id or holds a
 * different view type; a second unbind throws because the target reference is already cleared.
 */
package com.valbelix.remap.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class MechanicCouponStatusAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MechanicCouponStatusAdapter.ViewHolder target;

    public MechanicCouponStatusAdapter$ViewHolder_ViewBinding(MechanicCouponStatusAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tvUpiCode = Utils.findRequiredViewAsType(source, R.id.tvUpiCode, "field 'tvUpiCode'", TextView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
        target.tvMesasge = Utils.findRequiredViewAsType(source, R.id.tvMesasge, "field 'tvMesasge'", TextView.class);
    }

    @Override
    public void unbind() {
        MechanicCouponStatusAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvUpiCode = null;
        target.tvStatus = null;
        target.tvMesasge = null;
    }
}
