/*
 * Binds an AboutFragment to its inflated layout. The constructor fills tvTitle and sends taps on
 * tvUpload to BtnApkOnclick, and unbind clears both so the fragment no longer holds those views.
 * The constructor runs once the view exists, and unbind runs after it.
 */
package com.elmebex.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmebex.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  /**
   * Kept only so unbind can remove the click listener set in the constructor.
   */
  private View viewtvUpload;

  @UiThread
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // This is a required lookup, so a layout without tvUpload throws here instead of giving null.
    view = Utils.findRequiredView(source, R.id.tvUpload, "method 'BtnApkOnclick'");
    viewtvUpload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.BtnApkOnclick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutFragment target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;

    // The listeners capture target; detaching them lets it be freed.
    viewtvUpload.setOnClickListener(null);
    viewtvUpload = null;
  }
}
