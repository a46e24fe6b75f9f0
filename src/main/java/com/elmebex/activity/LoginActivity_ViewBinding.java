/*
 * Butter Knife binding for the login activity. It copies four text inputs, two buttons, a checkbox
 * and an error text view into the activity's fields, then attaches click listeners to the checkbox
 * and both buttons that call onClick. unbind may run only once; it nulls the fields and removes
 * the listeners.
 */
package com.elmebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmebex.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewcbRemeber;
  private View viewbtn_login;
  private View viewbtn_reset;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException if the id is absent or of another type, which stops
    // the constructor with the earlier fields already set.
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", EditText.class);
    target.svcport = Utils.findRequiredViewAsType(source, R.id.svcport, "field 'svcport'", EditText.class);
    target.userid = Utils.findRequiredViewAsType(source, R.id.userid, "field 'userid'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.btnReset = Utils.findRequiredViewAsType(source, R.id.btn_reset, "field 'btnReset'", Button.class);
    target.cbRemeber = Utils.findRequiredViewAsType(source, R.id.cbRemeber, "field 'cbRemeber'", CheckBox.class);
    target.tv_err = Utils.findRequiredViewAsType(source, R.id.tv_err, "field 'tv_err'", TextView.class);
    // The checkbox and the two buttons are looked up a second time just to attach listeners; both
    // lookups return the same view, kept privately for unbind.
    view = Utils.findRequiredView(source, R.id.cbRemeber, "method 'onClick'");
    viewcbRemeber = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three views share onClick, which branches on the view passed in; repeat clicks in
        // one frame are dropped by the debouncing listener.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClick'");
    viewbtn_login = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reset, "method 'onClick'");
    viewbtn_reset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these makes later use of the views in the activity fail fast with
    // NullPointerException.
    target.tvAddress = null;
    target.svcport = null;
    target.userid = null;
    target.password = null;
    target.btnLogin = null;
    target.btnReset = null;
    target.cbRemeber = null;
    target.tv_err = null;

    // The listeners capture target; detaching them lets it be freed.
    viewcbRemeber.setOnClickListener(null);
    // The saved references are nulled too, so this binding keeps no views.
    viewcbRemeber = null;
    viewbtn_login.setOnClickListener(null);
    viewbtn_login = null;
    viewbtn_reset.setOnClickListener(null);
    viewbtn_reset = null;
  }
}
