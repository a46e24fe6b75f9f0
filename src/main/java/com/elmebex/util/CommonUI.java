/*
 * Static helpers that build Material dialogs: titled message dialogs, progress loaders, and
 * toast-style dialogs whose content is a TextView with an icon above the text. ShowDialog variants
 * call show() before returning, and every helper returns the dialog so the caller can dismiss it.
 * Int overloads resolve string resources first; the toast overloads given resource id 0 return
 * null without showing anything.
 */
package com.elmebex.util;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elmebex.R;

public class CommonUI {
    /**
     * Passes a null title through to the three-argument overload.
     */
    public static Dialog ShowDialog(Context context, String Message){
        return ShowDialog(context,null,Message);
    }
    public static Dialog ShowDialog( Context context,  int resID){
        return  ShowDialog(context,null,resID);
    }


    /**
     * Shows the dialog, then sets the positive button text to 18 dip, a unit that does not follow
     * the system font scale.
     */
    public static Dialog ShowDialog( Context context,String title,  String Message){
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(Message)
                .positiveText(R.string.app_name)
                .positiveColorRes(R.color.colorPrimary)
                .show();
        dialog.getActionButton(DialogAction.POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);

        return dialog;
    }

    /**
     * Same as the String overload, but the content is read from a string resource id.
     */
    public static Dialog ShowDialog( Context context,String title,   int resID){
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(resID)
                .positiveText(R.string.app_name)
                .positiveColorRes(R.color.colorPrimary)
                .show();
        dialog.getActionButton(DialogAction.POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);

        return dialog;
    }

    public static Dialog ShowProgressDialog( Context context,  int MessageID){
        // Resolves the resource to text and delegates with showCloseButton true.
        return ShowProgressDialog(context, context.getResources().getString(MessageID),true);
    }

    public static Dialog ShowProgressDialog( Context context,  String Message){
        return ShowProgressDialog(context, Message,true);
    }
    /**
     * LightLoader shows itself in its constructor, so the returned dialog is already visible.
     */
    public static  MaterialDialog ShowProgressDialog( Context context,  String Message,boolean showCloseButton){
        return new LightLoader(context);

    }
    public static MaterialDialog showCancelableProgress( Context context) {
        return new CancelableLightLoader(context);
    }
    /**
     * Toast-style dialog with the ic_success icon, shown through the two-argument showDialog with
     * its default time of 1000.
     */
    public static MaterialDialog showSuccessToast( Context context, String message) {
        TextView textView = makeTextView(context, message, R.drawable.ic_success);
        return showDialog(context, textView);
    }

    public static MaterialDialog showFailToast( Context context,  String message) {
        TextView textView = makeTextView(context, message, R.drawable.ic_attention_bigger);
        return showDialog(context, textView);
    }
    /**
     * The time argument is handed to ToastDialog unchanged.
     */
    public static MaterialDialog showSuccessIconToast( Context context, String message ,  int time,int Icon) {
        TextView textView = makeTextView(context, message, Icon);
        return showDialog(context, textView, time);
    }
    public static MaterialDialog showSuccessIconToast( Context context, String message ,  int time) {
        TextView textView = makeTextView(context, message, R.drawable.ic_attention_bigger);
        return showDialog(context, textView, time);
    }

    private static MaterialDialog showDialog( Context context,  View view,  int time) {
        return new ToastDialog(context, view, time);
    }


    /**
     * Default time of 1000 for toasts that give none.
     */
    private static MaterialDialog showDialog( Context context,  View view) {
        return new ToastDialog(context, view, 1000);
    }

    /**
     * The icon is drawn above the text; the negative drawable padding of 16 dp pulls the text up
     * toward the icon, while 16 dp padding surrounds both. Text is 16 sp, centered and allowed to
     * wrap.
     */
    private static  TextView makeTextView( Context context,  String message, int iconId) {
        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.bg_toast_light);
        textView.setTextColor(ResourceUtil.getColor(R.color.colorPrimary));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(false);
        int padding = SizeFactory.dip2Px(context, 16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(message);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        textView.setCompoundDrawablePadding(SizeFactory.dip2Px(context, -16));
        return textView;
    }
    /**
     * Resource id 0 is never valid, so it yields null instead of a lookup.
     */
    public static  MaterialDialog showFailToast( Context context, @StringRes int resId) {
        if (resId == 0)
            return null;
        return showFailToast(context, ResourceUtil.getString(resId));
    }

    public static  MaterialDialog showSuccessToast( Context context, @StringRes int resId) {
        if (resId == 0)
            return null;
        return showSuccessToast(context, ResourceUtil.getString(resId));
    }

}
