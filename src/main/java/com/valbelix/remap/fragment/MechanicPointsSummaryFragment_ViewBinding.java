/*
 * Binds the five TextViews of MechanicPointsSummaryFragment in the constructor and clears them in
 * unbind. Each lookup is required, so a layout missing one of the ids fails when binding rather
 * than later, when the fragment writes text into a null field.
 */
package com.valbelix.remap.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class MechanicPointsSummaryFragment_ViewBinding implements Unbinder {
  private MechanicPointsSummaryFragment target;

  public MechanicPointsSummaryFragment_ViewBinding(MechanicPointsSummaryFragment target,
      View source) {
    this.target = target;

    target.tvPointsDate = Utils.findRequiredViewAsType(source, 2131296744, "field 'tvPointsDate'", TextView.class);
    target.tvPointsAccumulated = Utils.findRequiredViewAsType(source, 2131296742, "field 'tvPointsAccumulated'", TextView.class);
    target.tvPointsRedeemed = Utils.findRequiredViewAsType(source, 2131296745, "field 'tvPointsRedeemed'", TextView.class);
    target.tvPointsBalance = Utils.findRequiredViewAsType(source, 2131296743, "field 'tvPointsBalance'", TextView.class);
    target.tvLapsedPoints = Utils.findRequiredViewAsType(source, R.id.tvLapsedPoints, "field 'tvLapsedPoints'", TextView.class);
  }

  @Override
  public void unbind() {
    MechanicPointsSummaryFragment target = this.target;
    // target is cleared before the fields, so a repeated unbind throws here instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPointsDate = null;
    target.tvPointsAccumulated = null;
    target.tvPointsRedeemed = null;
    target.tvPointsBalance = null;
    target.tvLapsedPoints = null;
  }
}
