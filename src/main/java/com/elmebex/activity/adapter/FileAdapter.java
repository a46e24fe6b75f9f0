/*
 * RecyclerView adapter over a private list of Devices. refresh replaces the list, delete removes
 * one entry, and FileHolder, given this adapter and the position, draws each row.
 */
package com.elmebex.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elmebex.R;
import com.elmebex.bean.Devices;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices rows (folders and channel or file entries) drawn by FileHolder, over its own copy of the
 * list.
 */
public class FileAdapter extends RecyclerViewAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * getAdapterData hands out this same list, so changes made to it from outside show only after
     * a notify.
     */
    private List<Devices> list = new ArrayList<>();

    public FileAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(mLayoutInflater.inflate(R.layout.list_item_file, parent, false));
    }

    @Override
    public void onBindViewHolders(RecyclerView.ViewHolder holder, int position) {
        FileHolder fileHolder = (FileHolder) holder;
        fileHolder.onBindViewHolder(fileHolder, this, position);
    }

    @Override
    public Object getAdapterData() {
        return list;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A null list throws NullPointerException in the copy, before the current rows are cleared.
     */
    public void refresh(List<Devices> devices) {
        // The caller may pass this adapter's own list back, so copy before clearing.
        List<Devices> copy = new ArrayList<>(devices);
        list.clear();
        list.addAll(copy);
        notifyDataSetChanged();
    }

    public void delete(Devices item) {
        // Removes the first entry equal to item. If none matches, the list is unchanged but the
        // whole view still redraws.
        list.remove(item);
        notifyDataSetChanged();
    }
}
