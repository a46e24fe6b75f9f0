/*
 * Shows the image files of one folder in a grid, newest first. onCreateView sets up the grid with
 * an empty adapter and then asks for storage read permission. Once permission is granted, the
 * callback lists the folder, keeps .jpg, .jpeg and .png files, sorts them by modified time and
 * tells the adapter to redraw. The adapter reads the shared photos list on each call and decodes a
 * scaled-down bitmap for each cell.
 */
package com.elmebex.activity.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elmebex.R;
import com.elmebex.common.BaseFragment;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.functions.Action1;

/**
 * The screenshots in a folder (argument "path"), newest first, as a grid of thumbnails.
 */
public class PhotoFragment extends BaseFragment {
    GridView gvPhoto;
    /**
     * Refilled by the permission callback and read by PhotoAdapter. It starts empty, so the grid
     * stays blank until permission is granted.
     */
    List<File> photos = new ArrayList<>();

    public static PhotoFragment newInstance(String path) {
        PhotoFragment instance = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_photo, container, false);
        gvPhoto = mView.findViewById(R.id.gv_photo);
        final PhotoAdapter adapter = new PhotoAdapter();
        gvPhoto.setAdapter(adapter);
        // A missing bundle or key leaves path null, which later gives an empty list instead of an
        // exception.
        final String path = getArguments() == null ? null : getArguments().getString("path");
        new RxPermissions(getActivity()).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // On refusal a toast is shown, and the list keeps whatever it held before.
                if (!aBoolean) {
                    showToast(R.string.Permissions);
                    return;
                }
                // listFiles returns null when the path is not a readable directory, so files stays
                // null and the list ends empty.
                File[] files = path == null ? null : new File(path).listFiles();
                photos.clear();
                if (files != null) {
                    for (File f : files) {
                        // Lowercasing makes the extension test ignore case, so PHOTO.JPG is kept;
                        // directories are skipped.
                        String name = f.getName().toLowerCase();
                        if (f.isFile() && (name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".png"))) {
                            photos.add(f);
                        }
                    }
                }
                Collections.sort(photos, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // Comparing f2 before f1 gives descending order, so a file modified later
                        // comes first.
                        return Long.compare(f2.lastModified(), f1.lastModified());
                    }
                });
                adapter.notifyDataSetChanged();
            }
        });
        return mView;
    }

    class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is. A new one gets full width, the photo_item_height
            // height and center cropping.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.photo_item_height)));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            imageView.setImageBitmap(decode(photos.get(position).getAbsolutePath()));
            return imageView;
        }
    }

    /** Decodes a thumbnail of about 320 px on its longer side. */
    static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles sample while the longer side halved once more stays at or above 320. For
        // 4000x3000: 2000, 1000 and 500 pass, 250 fails, so sample is 8 and the decode comes out
        // at 500x375. An unreadable file reports -1 sizes, so sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 320) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
