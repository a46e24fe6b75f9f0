/*
 * Binds a RecFragment's recyclerView field to the RecyclerView with id recycler_view under the
 * given view, and throws if the layout lacks it. unbind clears the field again; with no listeners
 * attached, it has nothing else to undo.
 */
package com.elmebex.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmebex.R;

public class RecFragment_ViewBinding implements Unbinder {
  private RecFragment target;

  @UiThread
  public RecFragment_ViewBinding(RecFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecFragment target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
