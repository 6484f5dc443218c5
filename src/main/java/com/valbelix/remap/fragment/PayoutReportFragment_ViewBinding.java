/*
 * Binds PayoutReportFragment's list view and no-data text in the constructor and nulls both in
 * unbind; both lookups are required, so a missing id fails at binding time.
 */
package com.valbelix.remap.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class PayoutReportFragment_ViewBinding implements Unbinder {
  private PayoutReportFragment target;

  public PayoutReportFragment_ViewBinding(PayoutReportFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, 2131296480, "field 'listView'", ListView.class);
    target.tvNodata = Utils.findRequiredViewAsType(source, R.id.tvNodata, "field 'tvNodata'", TextView.class);
  }

  @Override
  public void unbind() {
    PayoutReportFragment target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.tvNodata = null;
  }
}
