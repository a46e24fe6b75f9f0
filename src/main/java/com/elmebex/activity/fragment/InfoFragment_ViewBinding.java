/*
 * Binds an InfoFragment's mListInfo field to the ListView with id mListInfo under the given view,
 * and unbind sets that field back to null. No listeners are attached, so unbind has nothing to
 * remove.
 */
package com.elmebex.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmebex.R;

public class InfoFragment_ViewBinding implements Unbinder {
  private InfoFragment target;

  @UiThread
  public InfoFragment_ViewBinding(InfoFragment target, View source) {
    this.target = target;

    target.mListInfo = Utils.findRequiredViewAsType(source, R.id.mListInfo, "field 'mListInfo'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoFragment target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListInfo = null;
  }
}
