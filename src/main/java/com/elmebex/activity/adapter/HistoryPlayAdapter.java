/*
 * RecyclerView adapter that shows each Devices entry as its start and stop time on two lines and
 * colours one selected row. refresh swaps the data and the selection together, and updateItem
 * moves only the selection.
 */
package com.elmebex.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmebex.R;
import com.elmebex.bean.Devices;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of the recorded files of a search; the file playing is shown in the highlight
 * colour.
 */
public class HistoryPlayAdapter extends RecyclerViewAdapter {

    private LayoutInflater mLayoutInflater;
    private List<Devices> list = new ArrayList<>();
    /**
     * Position of the highlighted row; -1, or any index outside the list, highlights nothing.
     */
    private int selected = -1;

    public HistoryPlayAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    static class PlayHolder extends RecyclerView.ViewHolder {
        TextView tvTime;

        PlayHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_play_time);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlayHolder(mLayoutInflater.inflate(R.layout.item_history_play, parent, false));
    }

    @Override
    public void onBindViewHolders(RecyclerView.ViewHolder holder, int position) {
        Devices devices = list.get(position);
        PlayHolder playHolder = (PlayHolder) holder;
        playHolder.tvTime.setText(devices.startTime + "\n" + devices.stopTime);
        // Every bound row sets its colour both ways, so a recycled view never keeps an old
        // highlight.
        playHolder.tvTime.setTextColor(position == selected ? Color.parseColor("#FF4081") : Color.WHITE);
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
        return list.size();
    }

    public void refresh(List<Devices> devices, int index) {
        list.clear();
        // A null list just empties the adapter.
        if (devices != null) {
            list.addAll(devices);
        }
        selected = index;
        notifyDataSetChanged();
    }

    public void updateItem(int position) {
        // The whole list is redrawn so both the old and the new row change colour; for example,
        // with selected at 2, updateItem(5) turns row 2 white and highlights row 5.
        selected = position;
        notifyDataSetChanged();
    }
}
