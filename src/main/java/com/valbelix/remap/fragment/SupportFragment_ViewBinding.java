/*
 * Attaches debounced click listeners to SupportFragment's two support-call views, routing taps to
 * clickOnSupportCall and clickOnSupportCall2. No views are stored in the fragment, so unbind only
 * detaches the listeners and drops the references. Calling unbind twice throws
 * IllegalStateException.
 */
package com.valbelix.remap.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class SupportFragment_ViewBinding implements Unbinder {
  private SupportFragment target;

  /**
   * Both views are held only so unbind can remove their listeners.
   */
  private View view7f0901f0;

  private View view7f0901f1;

  public SupportFragment_ViewBinding(final SupportFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvSupportCall, "method 'clickOnSupportCall'");
    view7f0901f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickOnSupportCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSupportCallAnother, "method 'clickOnSupportCall2'");
    view7f0901f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickOnSupportCall2();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a repeated unbind fail instead of calling setOnClickListener on
    // views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0901f0.setOnClickListener(null);
    view7f0901f0 = null;
    view7f0901f1.setOnClickListener(null);
    view7f0901f1 = null;
  }
}
