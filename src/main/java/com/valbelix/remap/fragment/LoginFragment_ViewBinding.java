/*
 * Connects a login screen's views to its fragment. The constructor looks up the user name field,
 * the password field and the language spinner by id and stores them in the fragment. It also
 * forwards spinner selections, login button clicks and forgot-password clicks to fragment methods.
 * The three views with listeners are kept here so unbind can detach those listeners after clearing
 * the fragment's fields, and unbind may run only once.
 */
package com.valbelix.remap.fragment;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valbelix.remap.R;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  private View acSpinnerView;

  private View btnLoginView;

  private View actvForgotPswdView;

  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.etUserName, "field 'etUserName'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    // A required lookup throws an exception quoting this description if the id is not in the
    // layout.
    view = Utils.findRequiredView(source, R.id.acSpinner, "field 'acSpinner' and method 'onSelectLanguage'");
    target.acSpinner = Utils.castView(view, R.id.acSpinner, "field 'acSpinner'", AppCompatSpinner.class);
    acSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the selected position is passed on; the row view and id are ignored, and losing the
        // selection does nothing.
        target.onSelectLanguage(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLogin, "method 'login'");
    btnLoginView = view;
    // Debouncing drops a second click that arrives before the first is handled, so a quick double
    // tap calls login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.actvForgotPswd, "method 'forgotPswd'");
    actvForgotPswdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPswd();
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // After the first unbind target is null, so a repeated call fails here instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUserName = null;
    target.etPassword = null;
    target.acSpinner = null;

    ((AdapterView<?>) acSpinnerView).setOnItemSelectedListener(null);
    acSpinnerView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    actvForgotPswdView.setOnClickListener(null);
    actvForgotPswdView = null;
  }
}
