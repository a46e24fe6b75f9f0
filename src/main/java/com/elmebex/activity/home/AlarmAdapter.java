/*
 * Keeps an in-memory list of alarm GpsData records, one per device id, and draws each one into a
 * list_item_alarm row. setData merges an incoming record by device id and returns the new count.
 * clear empties the list. Both refresh the ListView through notifyDataSetChanged. Each row shows
 * the device name, the second status entry, a labelled time, the alarm text parsed as HTML, and
 * the address looked up in Const.mapAddress by device id.
 */
package com.elmebex.activity.home;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmebex.R;
import com.elmebex.bean.GpsData;
import com.elmebex.util.Const;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends BaseAdapter {
    List<GpsData> devices = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;

    private String time ;

    public AlarmAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Built once from the localized Time string plus a colon, so each row's time reads as that
        // label followed by dateTime.
        time=context.getString(R.string.Time)+":";
    }

    @Override
    public int getCount() {
        return devices != null ? devices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_alarm, null);
            holder = new ViewHolder();
            holder.deviceName = convertView.findViewById(R.id.deviceName);
            holder.status = convertView.findViewById(R.id.status);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_alarm = convertView.findViewById(R.id.tv_alarm);
            holder.tv_address = convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GpsData item = devices.get(position);
        holder.deviceName.setText(item.deviceName);
        // Reads index 1 of Status, so every stored record needs a Status array of at least two
        // entries.
        holder.status.setText(item.Status[1]);
        holder.tv_time.setText(time+item.dateTime);
        Spanned result = null;
        // alarmStr may carry HTML markup; the flagged overload is used from Android N on and the
        // single-argument form before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(item.alarmStr, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(item.alarmStr);
        }
        holder.tv_alarm.setText(result);
        // The address comes from the shared Const.mapAddress map, not from the record's address
        // field; a device with no map entry shows no address.
        holder.tv_address.setText(Const.mapAddress.get(item.deviceId));
        return convertView;
    }

    public final class ViewHolder {
        public TextView deviceName, status, tv_time, tv_alarm, tv_address;
    }

    /**
     * Matches on deviceId: a matching record only has its dateTime replaced, and its other fields
     * stay as first stored; otherwise the record is appended. E.g. with A and B stored, a new A
     * leaves the count at 2 and a new C makes it 3.
     */
    public int setData(GpsData gpsData) {
        boolean isNew = true;
        for (GpsData data : devices) {
            if (data.deviceId.equals(gpsData.deviceId)) {
                data.dateTime = gpsData.dateTime;
                isNew = false;
                break;
            }
        }
        if (isNew) {
            devices.add(gpsData);
        }
        notifyDataSetChanged();
        return devices.size();
    }

    /**
     * Stores the address on the first record with that deviceId; with no match the list is
     * unchanged, but the view is still refreshed.
     */
    public void updateAddress(String deviceId, String address) {
        if (devices != null && devices.size() > 0) {
            for (GpsData data : devices) {
                if (data.deviceId.equals(deviceId)) {
                    data.address = address;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        devices.clear();
        notifyDataSetChanged();
    }
}
