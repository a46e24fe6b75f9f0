/*
 * Looks up the titleBar and lv_Alarm views in a layout and stores them in an AlarmListFragment's
 * fields; unbind sets them back to null.
 */
package com.elmebex.activity.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmebex.R;
import com.elmebex.common.TitleBarView;

public class AlarmListFragment_ViewBinding implements Unbinder {
  private AlarmListFragment target;

  @UiThread
  public AlarmListFragment_ViewBinding(AlarmListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, so a
    // mismatched layout fails at bind time.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    target.lv_Alarm = Utils.findRequiredViewAsType(source, R.id.lv_Alarm, "field 'lv_Alarm'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmListFragment target = this.target;
    // A second unbind throws instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
    target.lv_Alarm = null;
  }
}
