/*
 * Attaches the activity's save button, address label and toolbar by their layout ids, and clears
 * the same three fields when unbound. Binding looks the views up in the given root view; the
 * one-argument constructor uses the window's decor view. A missing view or wrong type fails at
 * binding time.
 */
package com.valbelix.remap.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class UpdateShopAddressActivity_ViewBinding implements Unbinder {
  private UpdateShopAddressActivity target;

  @UiThread
  public UpdateShopAddressActivity_ViewBinding(UpdateShopAddressActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateShopAddressActivity_ViewBinding(UpdateShopAddressActivity target, View source) {
    this.target = target;

    target.btnSaveAddress = Utils.findRequiredViewAsType(source, R.id.btnSaveAddress, "field 'btnSaveAddress'", Button.class);
    target.locationMarkertext = Utils.findRequiredViewAsType(source, R.id.locationMarkertext, "field 'locationMarkertext'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateShopAddressActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSaveAddress = null;
    target.locationMarkertext = null;
    target.toolbar = null;
  }
}
