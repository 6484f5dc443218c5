/*
 * Connects PointsSummaryDialog's four text view fields to views in the inflated dialog layout, and
 * clears them again on unbind. The constructor does the lookups and unbind undoes them, so the
 * pair must be called in that order.
 */
package com.valbelix.remap.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class PointsSummaryDialog_ViewBinding implements Unbinder {
  private PointsSummaryDialog target;

  @UiThread
  public PointsSummaryDialog_ViewBinding(PointsSummaryDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class, so a layout change surfaces here rather than as a later null field.
    target.actvPointsDate = Utils.findRequiredViewAsType(source, R.id.actvPointsDate, "field 'actvPointsDate'", AppCompatTextView.class);
    target.tvPointsAccumulated = Utils.findRequiredViewAsType(source, R.id.tvPointsAccumulated, "field 'tvPointsAccumulated'", TextView.class);
    target.tvPointsRedeemed = Utils.findRequiredViewAsType(source, R.id.tvPointsRedeemed, "field 'tvPointsRedeemed'", TextView.class);
    target.tvPointsBalance = Utils.findRequiredViewAsType(source, R.id.tvPointsBalance, "field 'tvPointsBalance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PointsSummaryDialog target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actvPointsDate = null;
    target.tvPointsAccumulated = null;
    target.tvPointsRedeemed = null;
    target.tvPointsBalance = null;
  }
}
