package com.elmebex.util;

import android.content.Context;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elmebex.R;

/**
 * The LightLoader spinner that a tap outside or Back also closes; it shows itself.
 */
public class CancelableLightLoader extends MaterialDialog {

    public CancelableLightLoader(Context context) {
        super(new MaterialDialog.Builder(context).progress(true, 0).widgetColorRes(R.color.colorPrimary));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = SizeFactory.dip2Px(context, 128);
        getWindow().setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.show();
    }
}
