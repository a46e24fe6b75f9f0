// Working replacement, written from the app's calls, of Android-PickerView's TimePickerView: a dialog with a
// DatePicker or a TimePicker whose OK hands the chosen Date to the listener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    /**
     * This stub has only two types; the library's enum also includes combined date-and-time
     * layouts.
     */
    public enum Type {
        YEAR_MONTH_DAY, HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final Type type;
    private final Calendar calendar = Calendar.getInstance();
    private boolean cancelable = true;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    public void setTime(Date date) {
        calendar.setTime(date == null ? new Date() : date);
    }

    /** Only wheels cycle; the platform pickers used here have no such mode. */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final View picker;
        if (type == Type.HOURS_MINS) {
            TimePicker time = new TimePicker(context);
            time.setIs24HourView(true);
            time.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            time.setCurrentMinute(calendar.get(Calendar.MINUTE));
            picker = time;
        } else {
            DatePicker date = new DatePicker(context);
            date.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            picker = date;
        }
        new AlertDialog.Builder(context)
                .setView(picker)
                .setCancelable(cancelable)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (picker instanceof TimePicker) {
                            TimePicker time = (TimePicker) picker;
                            calendar.set(Calendar.HOUR_OF_DAY, time.getCurrentHour());
                            calendar.set(Calendar.MINUTE, time.getCurrentMinute());
                        } else {
                            DatePicker date = (DatePicker) picker;
                            calendar.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
                        }
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        if (listener != null) listener.onTimeSelect(calendar.getTime());
                    }
                })
                .show();
    }
}
