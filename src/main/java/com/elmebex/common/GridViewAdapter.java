/*
 * Adapts a list of SelectData items to a grid of numbered buttons, one cell per item. It uses a
 * view holder so that recycled cells reuse the TextView they already looked up. Each cell shows
 * the item's index plus one and takes its text color and background from the item's flag.
 */
package com.elmebex.common;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmebex.R;
import com.elmebex.bean.SelectData;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    List<SelectData> title;
    private Context context;
    public GridViewAdapter(Context context, List<SelectData> title) {
        this.title = title;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // A null list is shown as an empty grid.
        if (title != null)
            return title.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return title.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated only when no recycled view is given; otherwise the holder stored
        // in the view's tag is reused.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_video_gr, null);
            holder = new ViewHolder();
            holder.btn_play = convertView.findViewById(R.id.btn_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SelectData selectData = title.get(position);
        //-1灰色，0白色，1白色蓝底
        int ids = R.drawable.control_btn;
        // These defaults match flag -1, so any flag other than 0 or 1 is drawn as gray text on the
        // normal background.
        int color = R.color.list_seperator_gray;
        if (selectData.flag == -1) {
            color=R.color.list_seperator_gray;
            ids = R.drawable.control_btn;
        }else if(selectData.flag == 0){
            color= R.color.white;
            ids = R.drawable.control_btn;
        }else if(selectData.flag == 1){
            color= R.color.white;
            ids = R.drawable.control_btn_p;
        }
        // Context.getColor requires API 23, which is why this method carries that annotation.
        holder.btn_play.setTextColor(context.getColor(color));
        holder.btn_play.setBackgroundResource(ids);
        // Labels are 1-based: index 0 is shown as "1", index 4 as "5".
        holder.btn_play.setText(""+(selectData.index+1));
        return convertView;
    }
    public final class ViewHolder {
        public TextView btn_play;
    }
}
