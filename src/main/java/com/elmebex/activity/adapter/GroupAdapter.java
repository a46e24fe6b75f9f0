/*
 * Shows devices as rows with a title and an optional delete button, backed by the adapter's own
 * ArrayList copy of the given list. getView reuses row views through a ViewHolder kept in the view
 * tag. A delete click first tells the ClickListener, then removes the row and refreshes. addList
 * replaces all rows, addItem appends up to 20, and getList hands out the live backing list.
 */
package com.elmebex.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.elmebex.R;
import com.elmebex.bean.Devices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupAdapter  extends BaseAdapter {
    /**
     * LayoutInflater是用来找layout文件夹下的xml布局文件，并且实例化
     */
    private LayoutInflater mInflater;
    private Context context;
    private List<Devices> products = new ArrayList<>();

  /**
   * When true, the parent container of each row's delete view is VISIBLE; otherwise it is GONE,
   * hiding the button and its container together.
   */
  boolean isDelete = false;
    ClickListener mClickListener;

    public GroupAdapter(Context c, List<Devices> mList) {
        // The elements are copied into the adapter's own list, so later changes to mList do not
        // show here; mList must not be null.
        this.products.addAll(mList);
        this.context = c;
        mInflater = LayoutInflater.from(c);
    }
    public GroupAdapter(Context c, List<Devices> mList,boolean isDelete ,ClickListener _mClickListener) {
        this.products.addAll(mList);
        this.context = c;
        mInflater = LayoutInflater.from(c);
        this.isDelete = isDelete;
        this.mClickListener =   _mClickListener;
    }



    @Override
    public int getCount() {
        return products.size();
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
        // A recycled convertView already carries its ViewHolder in the tag, which saves
        // findViewById calls on each bind.
        ViewHolder holder = null;
        if (convertView == null) {
            //使用自定义的list_items作为Layout
            convertView = mInflater.inflate(R.layout.item_gr_device, null);
            //初始化组件
            holder = new ViewHolder();

            holder.delete = convertView.findViewById(R.id.delete);
            holder.tv_Title = convertView.findViewById(R.id.tv_title);
             //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置组件显示的数据

      final  Devices product = products.get(position);
        holder.tv_Title.setText(checkString(product.deviceName));
        ((View) holder.delete.getParent()).setVisibility(isDelete?View.VISIBLE:View.GONE);
        // Each bind sets a new listener that replaces the one for the row's previous item. The
        // captured position is the bind-time one, and the refresh after a deletion rebinds rows
        // with updated positions.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener!=null)
                    mClickListener.delete(product);

                deleteItem(position);

            }
        });

        return convertView;

    }


    public final class ViewHolder {

        public ImageView delete;
        public TextView tv_Title;
    }

    //去除字符串中的所有空格、换行、制表符

    public String checkString(String sourceStr) {
        // Null or empty input returns "". Otherwise the loop compacts the array in place, moving
        // each kept character down to cursor, and the first cursor characters are kept. Example: "
        // A\tB\n1" gives "AB1". Only space, tab and newline are removed; carriage returns and
        // other whitespace stay.
        if(TextUtils.isEmpty(sourceStr))
            return "";
        int sourceStrLength = sourceStr.length();
        char[] sourceStrArray = sourceStr.toCharArray();
        int cursor = 0;
        for (int i = 0; i < sourceStrLength; i++) {
            if (' ' != sourceStrArray[i] && '\t' != sourceStrArray[i] && '\n' != sourceStrArray[i]) {
                if (i != cursor) {
                    sourceStrArray[cursor] = sourceStrArray[i];
                }
                cursor++;
            }
        }
        return new String(Arrays.copyOf(sourceStrArray, cursor));
    }

    public void deleteItem(int position) {
        // remove(Object) drops the first element equal to item, which with duplicates may not be
        // the one at position.
        Devices item = products.get(position);
        if (item != null) {
            products.remove(item);
            notifyDataSetChanged();
        }
    }


    //添加刷新
    public void addList(List<Devices >  mDevices) {
        // Clears first, so a null mDevices leaves the list empty and still triggers a refresh.
        if(products!=null)products.clear();
        if(mDevices!=null)
            this.products.addAll(mDevices);

        notifyDataSetChanged();
    }

    //添加刷新
    public void addItem(Devices mDevices) {
        // Appends only while fewer than 20 rows exist; a 21st add is refused with a toast.
        if(products.size()<20) {

            products.add(mDevices);
            notifyDataSetChanged();
        }
        else
            ToastUtils.show("最多添加20辆车辆");
    }
    /**
     * Returns the backing list itself, so a caller's changes alter the adapter's data without a
     * refresh.
     */
    public List<Devices> getList() {
    return   products;
    }
}
