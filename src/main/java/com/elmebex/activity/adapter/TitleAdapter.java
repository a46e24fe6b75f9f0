/*
 * Keeps a breadcrumb list of TitlePath entries, one per opened folder level, and shows each one as
 * a single text row using getNameState. The constructor stores the caller's list, not a copy, so
 * the caller shares it. addItem and removeLast push and pop at its tail and send the matching
 * insert or remove notice. Tap handling comes from RecyclerViewAdapter.
 */
package com.elmebex.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmebex.R;
import com.elmebex.bean.TitlePath;

import java.util.List;

/**
 * The breadcrumb of opened folders, one TitlePath per level.
 */
public class TitleAdapter extends RecyclerViewAdapter {

    private LayoutInflater mLayoutInflater;
    private List<TitlePath> list;

    public TitleAdapter(Context context, List<TitlePath> list) {
        this.list = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        TextView tvPath;

        TitleHolder(View itemView) {
            super(itemView);
            tvPath = itemView.findViewById(R.id.tv_path);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(mLayoutInflater.inflate(R.layout.item_title_path, parent, false));
    }

    @Override
    public void onBindViewHolders(RecyclerView.ViewHolder holder, int position) {
        ((TitleHolder) holder).tvPath.setText(list.get(position).getNameState());
    }

    @Override
    public Object getAdapterData() {
        return list;
    }

    @Override
    public TitlePath getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void addItem(TitlePath titlePath) {
        list.add(titlePath);
        notifyItemInserted(list.size() - 1);
    }

    public void removeLast() {
        if (list.size() > 0) {
            list.remove(list.size() - 1);
            // After the remove, size() already equals the old last index, so it is the position to
            // report. For example, with 3 items, index 2 is removed and size() is then 2. An empty
            // list is left untouched.
            notifyItemRemoved(list.size());
        }
    }
}
