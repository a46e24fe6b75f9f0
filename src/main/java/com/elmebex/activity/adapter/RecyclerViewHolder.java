package com.elmebex.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder that binds itself from the adapter's item at a position.
 */
public abstract class RecyclerViewHolder<T extends RecyclerView.ViewHolder> extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBindViewHolder(T holder, RecyclerViewAdapter adapter, int position);
}
