/*
 * Attaches a MechanicManageUPIFragment to its inflated layout. The constructor looks up six views
 * by resource id and stores them in the fragment's fields. It also gives three views click
 * listeners that call the fragment's submitUPIs, scan and verify methods. Those three clickable
 * views are also kept here so that unbind can detach their listeners. unbind clears the fragment's
 * view fields and listeners, and calling it a second time throws IllegalStateException.
 */
package com.valbelix.remap.fragment;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class MechanicManageUPIFragment_ViewBinding implements Unbinder {
  private MechanicManageUPIFragment target;

  /**
   * Clickable views are held only so unbind can remove their listeners; the submit button is both
   * stored in the fragment and kept here.
   */
  private View view7f090007;

  private View view7f0900d2;

  private View view7f0900d6;

  public MechanicManageUPIFragment_ViewBinding(final MechanicManageUPIFragment target,
      View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, 2131296480, "field 'listView'", ListView.class);
    // The submit button is looked up once and used twice, cast into the fragment field and given a
    // click handler, which is why the description names both the field and the method.
    view = Utils.findRequiredView(source, 2131296263, "field 'acbtnSubmitUPI' and method 'submitUPIs'");
    target.acbtnSubmitUPI = Utils.castView(view, 2131296263, "field 'acbtnSubmitUPI'", AppCompatButton.class);
    view7f090007 = view;
    // Butter Knife's debouncing listener ignores a second click delivered before the first has
    // been handled, so a quick double tap calls submitUPIs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submitUPIs();
      }
    });
    target.actvNoCouponsScanned = Utils.findRequiredViewAsType(source, 2131296298, "field 'actvNoCouponsScanned'", AppCompatTextView.class);
    target.etScanCode = Utils.findRequiredViewAsType(source, 2131296397, "field 'etScanCode'", EditText.class);
    target.autoFocus = Utils.findRequiredViewAsType(source, R.id.auto_focus, "field 'autoFocus'", CompoundButton.class);
    target.useFlash = Utils.findRequiredViewAsType(source, 2131296788, "field 'useFlash'", CompoundButton.class);
    // The scan and verify views get no fragment field; only their click handlers are bound, and
    // the view is kept here for unbind.
    view = Utils.findRequiredView(source, 2131296466, "method 'scan'");
    view7f0900d2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.scan();
      }
    });
    view = Utils.findRequiredView(source, 2131296470, "method 'verify'");
    view7f0900d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.verify();
      }
    });
  }

  @Override
  public void unbind() {
    MechanicManageUPIFragment target = this.target;
    // target is nulled before anything else, so a second unbind fails here instead of touching
    // fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.acbtnSubmitUPI = null;
    target.actvNoCouponsScanned = null;
    target.etScanCode = null;
    target.autoFocus = null;
    target.useFlash = null;

    // Removing the listeners stops the views from keeping a reference to the fragment through the
    // anonymous listener classes.
    view7f090007.setOnClickListener(null);
    view7f090007 = null;
    view7f0900d2.setOnClickListener(null);
    view7f0900d2 = null;
    view7f0900d6.setOnClickListener(null);
    view7f0900d6 = null;
  }
}
