/*
 * Fills one history row from a Devices entry. The row shows the name, and for entries that are not
 * directories it also shows the start and stop times. The icon is picked from the file type and,
 * for videos, from the online flag. The video_desc format string is read once for each holder, in
 * the constructor.
 */
package com.elmebex.activity.adapter.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmebex.R;
import com.elmebex.activity.adapter.RecyclerViewAdapter;
import com.elmebex.activity.adapter.RecyclerViewHolder;
import com.elmebex.bean.Devices;
import com.elmebex.bean.FileType;

public class HistoryHolder extends RecyclerViewHolder<HistoryHolder> {

    ImageView fileIcon;
    TextView fileName, fileSize, location;
    String sFormat;

    public HistoryHolder(View view) {
        super(view);
        sFormat = view.getResources().getString(R.string.video_desc);
        fileIcon = view.findViewById(R.id.fileIcon);
        fileName = view.findViewById(R.id.fileName);
        fileSize = view.findViewById(R.id.fileSize);
        location = view.findViewById(R.id.location);
    }

    @Override
    public void onBindViewHolder(HistoryHolder fileHolder, RecyclerViewAdapter adapter, int position) {
        // The entry is fetched from the adapter by position, so the position must lie inside the
        // adapter's current list.
        Devices fileBean = (Devices) adapter.getItem(position);
        fileHolder.fileName.setText(fileBean.deviceName);
        FileType fileType = fileBean.fileType;
        // Directories drop the size text with GONE, which frees its space, but keep the space of
        // the location text with INVISIBLE.
        if (fileType == FileType.directory) {
            fileHolder.fileSize.setVisibility(View.GONE);
            fileHolder.location.setVisibility(View.INVISIBLE);

        } else {
            fileHolder.fileSize.setVisibility(View.VISIBLE);

            String status = "";
            String statusCn = "";
            // For entries that are not directories, str must be non-null, since equals is called
            // on it.
            if (fileBean.str.equals("1")) {
                status = "Online ";
            } else {
                status = "Offline ";
            }
            if (fileBean.str.equals("1")) {
                statusCn = "在线 ";
            } else {
                statusCn = "离线 ";
            }
            if (sFormat.contains("Channel")) {
                String.format(sFormat, status + (fileBean.maxConnect != 0 ? fileBean.maxConnect : " "));
            } else if (sFormat.contains("通道")) {
                String.format(sFormat, statusCn + (fileBean.maxConnect != 0 ? fileBean.maxConnect : " "));
            }
            // Only the visibility chosen here lasts, because the location view's text is replaced
            // by stopTime a few lines below.
            if (fileBean.location != null) {
                fileHolder.location.setText(fileBean.location);
                fileHolder.location.setVisibility(View.VISIBLE);
            } else {
                fileHolder.location.setVisibility(View.INVISIBLE);
            }

            fileHolder.fileSize.setText(fileBean.startTime);
            fileHolder.location.setText(fileBean.stopTime);
        }
        // Types other than directory and video leave whatever icon the recycled view showed
        // before, and only online == 1 picks the plain video icon.
        if (fileType == FileType.directory) {
            fileHolder.fileIcon.setImageResource(R.drawable.file_icon_dir);
        } else if (fileType == FileType.video) {
            fileHolder.fileIcon.setImageResource(fileBean.online == 1 ? R.drawable.file_icon_video : R.drawable.file_icon_video_);
        }
    }
}
