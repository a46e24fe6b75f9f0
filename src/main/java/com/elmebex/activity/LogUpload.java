/*
 * Uploads the most recently modified file in the app's files directory whose name contains "dmp",
 * as soon as an instance is constructed. The constructor collects the matching names, sorts them
 * newest first with listFileSortByModifyTime, and posts the first on a new thread through upload.
 * It reports the response text to onSuccess or the failure message to onError. When no such file
 * exists, onError runs directly inside the constructor.
 */
package com.elmebex.activity;

import android.content.Context;
import android.os.Build;

import com.elmebex.util.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class LogUpload {

    public LogUpload(Context mContext) {
        File f = new File(mContext.getFilesDir().getPath());
        final String[] fs = f.list();
        ArrayList<FileBean> files = new ArrayList<>();
        for (String s : fs) {
            if (s.contains("dmp")) {
                files.add(new FileBean(s, new File(mContext.getFilesDir().getPath() + "/" + s)));
            }
        }
        files = listFileSortByModifyTime(files);
        if (files != null && !files.isEmpty()) {
            final FileBean file = files.get(0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The server base comes from the "logUrl" preference, with a fixed
                        // fallback, and the servlet path is appended to it. onSuccess and onError
                        // are called on this worker thread, not on the main thread.
                        String url = PreferencesUtils.getString(mContext, "logUrl", "http://203.0.113.20:8010/");
                        String upload = upload(url + "hadoop/LogServlet", file.file.getPath(), file.name, file.file.lastModified()).string();
                        onSuccess(upload);
                    } catch (Exception e) {
                        onError(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
            // Runs synchronously from this superclass constructor, so a subclass's own fields and
            // constructor body are not yet initialized when it executes.
            onError("open is file");
        }
    }

    /*
     * 按修改时间从新到旧排序
     */
    public ArrayList<FileBean> listFileSortByModifyTime(ArrayList<FileBean> list) {
        if (list != null && list.size() > 0) {
            Collections.sort(list, new Comparator<FileBean>() {
                // Sorts descending by lastModified, so index 0 is the newest; equal times keep
                // their relative order, since Collections.sort is stable.
                public int compare(FileBean file, FileBean newFile) {
                    if (file.file.lastModified() > newFile.file.lastModified()) {
                        return -1;
                    } else if (file.file.lastModified() == newFile.file.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

        }
        return list;
    }

    /**
     * Sends the file as a multipart form part named "file", with its name prefixed by the current
     * time as yyyy-MM-dd-HH-mm-ss-. The headers carry a new random UUID per call, the device
     * model, brand, Android release, language and the file's modification time in milliseconds. A
     * non-2xx response throws IOException, and the caller must consume the returned body, as
     * string() does.
     */
    static ResponseBody upload(String url, String filePath, String fileName, long time) throws Exception {
        OkHttpClient client = new OkHttpClient();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", f.format(new Date()) + "-" + fileName, RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath)))
                .build();
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID " + UUID.randomUUID())
                .header("model", Build.MODEL)
                .header("BRAND", Build.BRAND)
                .header("RELEASE", Build.VERSION.RELEASE)
                .header("Locale", Locale.getDefault().getLanguage())
                .header("time", "" + time)
                .url(url)
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }
        return response.body();
    }

    /**
     * Pairs a directory entry's name with its File, so the sort and the upload can use both.
     */
    class FileBean {
        public String name;
        public File file;

        public FileBean(String name, File file) {
            this.name = name;
            this.file = file;
        }
    }

    abstract public void onError(String error);

    abstract public void onSuccess(String s);
}
