/*
 * Attaches a CarFragment to its layout. Three lookups fill the title and the two BaseGridView
 * fields. The search EditText passes every text change on to the fragment's onTextChanged. The
 * cancel text and tvSelect both send taps to the same Onclick, which gets the tapped view. The
 * view, watcher and listener references are kept in fields so that unbind, run once after the
 * constructor, can remove exactly what was attached and null the fragment's fields.
 */
package com.elmebex.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmebex.R;
import com.elmebex.common.BaseGridView;

public class CarFragment_ViewBinding implements Unbinder {
  private CarFragment target;

  private View viewsearch;
  /**
   * The same watcher instance must be kept, because removeTextChangedListener removes only the
   * object that was added.
   */
  private TextWatcher viewsearchTextWatcher;
  private View viewcancel;
  private View viewtvSelect;

  @UiThread
  public CarFragment_ViewBinding(final CarFragment target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.baseGridView = Utils.findRequiredViewAsType(source, R.id.gr_nav, "field 'baseGridView'", BaseGridView.class);
    target.selectGridView = Utils.findRequiredViewAsType(source, R.id.gr_nav_select, "field 'selectGridView'", BaseGridView.class);
    // One lookup serves both the field and the watcher, so the view is fetched without a type and
    // then cast to EditText for the field.
    view = Utils.findRequiredView(source, R.id.search, "field 'search' and method 'onTextChanged'");
    target.search = Utils.castView(view, R.id.search, "field 'search'", EditText.class);
    viewsearch = view;
    viewsearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(viewsearchTextWatcher);
    // cancel is both a field and a click target, so, like search, it is fetched once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'Onclick'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    viewcancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Onclick(p0);
      }
    });
    // tvSelect has no field on the fragment; it is looked up only to attach the click listener.
    view = Utils.findRequiredView(source, R.id.tvSelect, "method 'Onclick'");
    viewtvSelect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Onclick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CarFragment target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.baseGridView = null;
    target.selectGridView = null;
    target.search = null;
    target.cancel = null;

    // The listeners capture target; detaching them lets it be freed.
    ((TextView) viewsearch).removeTextChangedListener(viewsearchTextWatcher);
    viewsearchTextWatcher = null;
    viewsearch = null;
    viewcancel.setOnClickListener(null);
    viewcancel = null;
    viewtvSelect.setOnClickListener(null);
    viewtvSelect = null;
  }
}
