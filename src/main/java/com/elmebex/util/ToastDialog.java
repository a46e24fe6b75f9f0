/*
 * Wraps a given view in a MaterialDialog with a transparent background and shows it as soon as it
 * is built. It then closes the dialog on the main looper after the given milliseconds.
 */
package com.elmebex.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shows view as a toast-like dialog and closes it after time ms.
 */
public class ToastDialog extends MaterialDialog {

    public ToastDialog(Context context, View view, int time) {
        super(new MaterialDialog.Builder(context).customView(view, false));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tap outside may already have closed it, hence the check.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, time);
    }
}
