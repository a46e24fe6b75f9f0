/*
 * Holds a list of Devices rows for a RecyclerView, inflating list_item_history_file for each row
 * and leaving the binding to HistoryHolder, which reads its row back through getItem. refresh
 * replaces the whole list, delete removes one entry, and refreshItemGps rewrites the location of
 * the first device whose id matches. Each of these changes redraws every row with
 * notifyDataSetChanged rather than single items.
 */
package com.elmebex.activity.adapter.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmebex.R;
import com.elmebex.activity.adapter.RecyclerViewAdapter;
import com.elmebex.bean.Devices;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerViewAdapter {

    private LayoutInflater mLayoutInflater;
    private List<Devices> list;
    private Context context;

    public HistoryAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.list_item_history_file, parent, false);
        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolders(RecyclerView.ViewHolder holder, int position) {
        HistoryHolder fileHolder = (HistoryHolder) holder;
        // The adapter passes itself so the holder can fetch its Devices through getItem(position).
        fileHolder.onBindViewHolder(fileHolder, this, position);
    }

    @Override
    public Object getAdapterData() {
        return list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Clears and then copies the given rows into the adapter's own list, so later changes to the
     * caller's list do not show here; a null argument makes addAll throw.
     */
    public void refresh(List<Devices> list) {
        if (this.list != null) {
            this.list.clear();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void delete(Devices item) {
        if (this.list != null) {
            this.list.remove(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Stops at the first device with an equal id and wraps the location in brackets, so
     * "12.3,45.6" is stored as "[12.3,45.6]". A null deviceId matches nothing, and rows are
     * redrawn only when a device matched.
     */
    public void refreshItemGps(String deviceId, String location) {
        boolean isRef = false;
        if (list != null) {
            for (Devices device : list) {
                if (device.deviceId != null && deviceId != null && deviceId.equals(device.deviceId)) {
                    device.location = "[" + location + "]";
                    isRef = true;
                    break;
                }
            }
        }
        if (isRef) {
            notifyDataSetChanged();
        }
    }

}
