/*
 * Binds one Devices entry into a list row, shown either as a directory or as a device. A directory
 * gets a child-count label and an enter arrow; a device gets a status line and an optional
 * location. The views are looked up once in the constructor and reused on each bind. The status
 * text comes from the video_desc resource format, and the language of that format decides which
 * words are inserted.
 */
package com.elmebex.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmebex.R;
import com.elmebex.bean.Devices;
import com.elmebex.bean.FileType;

public class FileHolder extends RecyclerViewHolder<FileHolder> {

    ImageView fileIcon;
    TextView fileName;
    TextView fileChildCount; //文件夹才会显示
    TextView fileSize;
    TextView location;
    ImageView dir_enter_image;


    String sFormat ;
    public FileHolder(View itemView) {
        super(itemView);

        // The format is read once per holder, so each holder keeps the text it was created with.
        sFormat =  itemView.getResources().getString(R.string.video_desc);
        fileIcon = itemView.findViewById(R.id.fileIcon);
        fileName = itemView.findViewById(R.id.fileName);
        fileChildCount = itemView.findViewById(R.id.fileChildCount);
        fileSize = itemView.findViewById(R.id.fileSize);

        dir_enter_image =   itemView.findViewById(R.id.dir_enter_image);
        location =   itemView.findViewById(R.id.location);
    }

    @Override
    public void onBindViewHolder(FileHolder adapterFileStyle, RecyclerViewAdapter adapter, int pos) {
        Devices fileBean = (Devices) adapter.getItem(pos);

        adapterFileStyle.fileName.setText(fileBean.deviceName);

        FileType fileType = fileBean.fileType;

        //目录
        if (fileType == FileType.directory) {
            adapterFileStyle.fileChildCount.setVisibility(View.VISIBLE);
            // Here a null or empty str yields a blank label.
            adapterFileStyle.fileChildCount.setText(TextUtils.isEmpty(fileBean.str) ? "" : fileBean.str);
            adapterFileStyle.fileSize.setVisibility(View.GONE);
            adapterFileStyle.location.setVisibility(View.INVISIBLE);
            adapterFileStyle.dir_enter_image.setVisibility(View.VISIBLE);

        }
        //文件
        else {
            adapterFileStyle.fileChildCount.setVisibility(View.GONE);
            adapterFileStyle.fileSize.setVisibility(View.VISIBLE);

            // In this branch str must be non-null; "1" means online, and any other value means
            // offline.
            String status =  fileBean.str.equals("1") ?"Online ":"Offline ";
            String statusCn =  fileBean.str.equals("1") ?  "在线 ":"离线 ";
            String desFormat ="";
            // The language is detected from the format text: one containing "Channel" gets English
            // words, one containing "通道" gets Chinese, and any other leaves the status text empty.
            // Example: str "1" with maxConnect 4 formats with "Online 4"; with maxConnect 0 it
            // formats with "Online  ".
            if(sFormat.contains("Channel"))
            {
                desFormat = String.format(sFormat, status +(fileBean.maxConnect==0? " ":fileBean.maxConnect));
            }else if(sFormat.contains("通道"))
            {
                desFormat = String.format(sFormat, statusCn +(fileBean.maxConnect==0? " ":fileBean.maxConnect));
            }

            // typeFile 1 replaces the formatted text with str itself.
            if(fileBean.typeFile ==1)
                desFormat =fileBean.str;

            if(fileBean.location!=null){
                adapterFileStyle.location.setText(fileBean.location);
                adapterFileStyle.location.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE, unlike GONE, keeps the view's space in the layout.
                adapterFileStyle.location.setVisibility(View.INVISIBLE);
            }

            adapterFileStyle.fileSize.setText(desFormat);
            adapterFileStyle.dir_enter_image.setVisibility(View.GONE);

        }

        // Types other than directory and video set no icon, so the row keeps whatever image the
        // reused view showed last.
        if( fileType == FileType.directory)
            adapterFileStyle.fileIcon.setImageResource(R.drawable.file_icon_dir);
        else if( fileType == FileType.video)
        {
            // online 1 picks the normal video icon; any other value picks the alternate one.
            adapterFileStyle.fileIcon.setImageResource(fileBean.online==1?R.drawable.file_icon_video:R.drawable.file_icon_video_);
        }


    }
}
