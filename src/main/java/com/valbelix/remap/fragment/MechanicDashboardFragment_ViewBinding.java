/*
 * Connects the dashboard's views to MechanicDashboardFragment. The user name, mobile number, alert
 * and tier views are stored in the fragment's fields. Clicks on the alert, verify UPI, manage UPI
 * and balance check views are forwarded to alert, verifyUPI, manageUPI and balanceCheck. The
 * clickable views are kept here so unbind can remove their listeners after clearing the fragment's
 * fields, and a second unbind throws.
 */
package com.valbelix.remap.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class MechanicDashboardFragment_ViewBinding implements Unbinder {
  private MechanicDashboardFragment target;

  private View actvAlertView;

  private View actvVerifyUPIView;

  private View actvMangeUPIView;

  private View actvBalanceCheckView;

  public MechanicDashboardFragment_ViewBinding(final MechanicDashboardFragment target,
      View source) {
    this.target = target;

    View view;
    target.actvUserName = Utils.findRequiredViewAsType(source, R.id.actvUserName, "field 'actvUserName'", AppCompatTextView.class);
    target.actvMobileNumber = Utils.findRequiredViewAsType(source, R.id.actvMobileNumber, "field 'actvMobileNumber'", AppCompatTextView.class);
    // actvAlert both fills a field and gets a click listener, so the view is looked up once and
    // then cast for the field.
    view = Utils.findRequiredView(source, R.id.actvAlert, "field 'actvAlert' and method 'alert'");
    target.actvAlert = Utils.castView(view, R.id.actvAlert, "field 'actvAlert'", AppCompatTextView.class);
    actvAlertView = view;
    // Debounced, so a tap that arrives before the previous one is handled is dropped and the
    // alerts screen is not started twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alert();
      }
    });
    target.tvTier = Utils.findRequiredViewAsType(source, R.id.tvTier, "field 'tvTier'", TextView.class);
    // Views used only for clicks are not stored in the fragment; they are held here only so unbind
    // can reach them.
    view = Utils.findRequiredView(source, R.id.actvVerifyUPI, "method 'verifyUPI'");
    actvVerifyUPIView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verifyUPI();
      }
    });
    view = Utils.findRequiredView(source, R.id.actvMangeUPI, "method 'manageUPI'");
    actvMangeUPIView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageUPI();
      }
    });
    view = Utils.findRequiredView(source, R.id.actvBalanceCheck, "method 'balanceCheck'");
    actvBalanceCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.balanceCheck();
      }
    });
  }

  @Override
  public void unbind() {
    MechanicDashboardFragment target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actvUserName = null;
    target.actvMobileNumber = null;
    target.actvAlert = null;
    target.tvTier = null;

    // Only the four clickable views are held here; tvTier and the two text views need just their
    // fields cleared.
    actvAlertView.setOnClickListener(null);
    actvAlertView = null;
    actvVerifyUPIView.setOnClickListener(null);
    actvVerifyUPIView = null;
    actvMangeUPIView.setOnClickListener(null);
    actvMangeUPIView = null;
    actvBalanceCheckView.setOnClickListener(null);
    actvBalanceCheckView = null;
  }
}
