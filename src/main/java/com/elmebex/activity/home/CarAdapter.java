/*
 * Shows a list of Device entries as list_item_car rows. Each row has an offline or online car icon
 * chosen by state, the name followed by the bracketed id, and the address from Const.mapAddress.
 * setData replaces the whole list, setFilter rebuilds it from a source list by keyword, and
 * getFilterList returns the matches without touching the adapter.
 */
package com.elmebex.activity.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmebex.R;
import com.elmebex.bean.Device;
import com.elmebex.util.Const;

import java.util.ArrayList;
import java.util.List;

public class CarAdapter extends BaseAdapter {
    List<Device> devices = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;

    public CarAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return devices != null ? devices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so the child views are looked up only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_car, null);
            holder = new ViewHolder();
            holder.iv_avatar = convertView.findViewById(R.id.fileIcon);
            holder.fileName = convertView.findViewById(R.id.fileName);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            holder.location = convertView.findViewById(R.id.location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Device item = devices.get(position);
        // A state of exactly "0" picks the offline icon; any other value shows the online one.
        holder.iv_avatar.setImageResource(item.state.equals("0") ? R.drawable.offline_car : R.drawable.online_car);
        // E.g. the name Truck with id 123 displays as Truck[123].
        holder.fileName.setText(item.deviceName + "[" + item.deviceId + "]");
        holder.location.setText(Const.mapAddress.get(item.deviceId));
        return convertView;
    }

    public final class ViewHolder {
        public TextView fileName, location, tv_status;
        public ImageView iv_avatar;
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the newDevices
     * list itself do not show until setData runs again.
     */
    public void setData(ArrayList<Device> newDevices) {
        devices.clear();
        devices.addAll(newDevices);
        notifyDataSetChanged();
    }

    /**
     * Keeps the entries whose deviceId or text contains keyword as a case-sensitive substring; an
     * empty keyword matches every entry, since every string contains it.
     */
    public void setFilter(ArrayList<Device> source, String keyword) {
        devices.clear();
        if (devices != null) {
            for (Device device : source) {
                if (device.deviceId.contains(keyword) || device.text.contains(keyword)) {
                    devices.add(device);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of matches for a non-empty keyword. For a null source or an empty keyword
     * it returns source itself, so callers may get back the same list object. E.g. the keyword 12
     * keeps ids 123 and 512 but not 130.
     */
    public ArrayList<Device> getFilterList(ArrayList<Device> source, String keyword) {
        ArrayList<Device> devicesList = new ArrayList<>();
        if (source != null && !TextUtils.isEmpty(keyword)) {
            for (Device device : source) {
                if (device.deviceId.contains(keyword) || device.text.contains(keyword)) {
                    devicesList.add(device);
                }
            }
            return devicesList;
        }
        return source;
    }
}
