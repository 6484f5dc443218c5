/*
 * Binds TransactionHistoryFragment's three header texts, list view and no-data text in the
 * constructor, and nulls all five in unbind. Each lookup is required, so a layout missing one of
 * the ids fails at binding time instead of in setHeaderNames or the response callback.
 */
package com.valbelix.remap.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class TransactionHistoryFragment_ViewBinding implements Unbinder {
  private TransactionHistoryFragment target;

  public TransactionHistoryFragment_ViewBinding(TransactionHistoryFragment target, View source) {
    this.target = target;

    target.actvHeader2 = Utils.findRequiredViewAsType(source, R.id.actvHeader2, "field 'actvHeader2'", AppCompatTextView.class);
    target.actvHeader1 = Utils.findRequiredViewAsType(source, R.id.actvHeader1, "field 'actvHeader1'", AppCompatTextView.class);
    target.actvHeader3 = Utils.findRequiredViewAsType(source, R.id.actvHeader3, "field 'actvHeader3'", AppCompatTextView.class);
    // listView is looked up with the same resource id that the other list fragments' bindings use.
    target.listView = Utils.findRequiredViewAsType(source, 2131296480, "field 'listView'", ListView.class);
    target.tvNodata = Utils.findRequiredViewAsType(source, R.id.tvNodata, "field 'tvNodata'", TextView.class);
  }

  @Override
  public void unbind() {
    TransactionHistoryFragment target = this.target;
    // Because target is nulled next, a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actvHeader2 = null;
    target.actvHeader1 = null;
    target.actvHeader3 = null;
    target.listView = null;
    target.tvNodata = null;
  }
}
