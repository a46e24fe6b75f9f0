/*
 * Indeterminate progress dialog tinted in the primary color, narrowed to 128 dp wide, cancelable,
 * and shown as soon as it is constructed.
 */
package com.elmebex.util;

import android.content.Context;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elmebex.R;

public class LightLoader extends MaterialDialog {

    public LightLoader( Context context) {
        super(new MaterialDialog.Builder(context).progress(true, 0).widgetColorRes(R.color.colorPrimary));
        WindowManager.LayoutParams lp =getWindow() .getAttributes();
        lp.width = SizeFactory.dip2Px(context, 128);
        getWindow().setAttributes(lp);
        setCancelable(true);
        this.show();
    }
}
