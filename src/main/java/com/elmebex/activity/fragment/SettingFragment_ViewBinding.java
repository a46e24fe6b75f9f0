/*
 * Fills four view fields of a SettingFragment from its layout: the RadioButtons cbGoogle and
 * cbGaode, a CheckBox and btnOut. Each lookup throws if the id is missing or the view has another
 * type. No click handlers are set here, so unbind only nulls the four fields.
 */
package com.elmebex.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmebex.R;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  @UiThread
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    target.cbGoogle = Utils.findRequiredViewAsType(source, R.id.cbGoogle, "field 'cbGoogle'", RadioButton.class);
    target.cbGaode = Utils.findRequiredViewAsType(source, R.id.cbGaode, "field 'cbGaode'", RadioButton.class);
    // The field name and the id differ here: mCheckBox comes from cbRectifyingMap.
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.cbRectifyingMap, "field 'mCheckBox'", CheckBox.class);
    target.btnOut = Utils.findRequiredViewAsType(source, R.id.btnOut, "field 'btnOut'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbGoogle = null;
    target.cbGaode = null;
    target.mCheckBox = null;
    target.btnOut = null;
  }
}
