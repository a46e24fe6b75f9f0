/*
 * Lists recording folders found under the path from Utils.getSDPath() plus "tl/video". Each folder
 * is one row showing its modification time and the summed size of its .h264/.h265 files, and
 * tapping a row offers open, share or delete. Opening or sharing goes through setMp4, which either
 * uses an .mp4 already in the folder or starts g726toAAC on a worker thread; that thread encodes
 * any .g711a, .g711u or .g726 audio to AAC through JNIAACEncode and packs stream and audio into an
 * .mp4 with EpEditor. The result reaches openVideo, which shares it or plays it in
 * VLCPlayerActivity. The tapped row lives in mDevices for the dialog callbacks, and key carries
 * the detected audio extension from setMp4 into g726toAAC, so setMp4 must run first.
 */
package com.elmebex.activity.fragment;

import Jni.FileUtils;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aacencoder.JNIAACEncode;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.elmebex.R;
import com.elmebex.activity.VLCPlayerActivity;
import com.elmebex.activity.adapter.FileAdapter;
import com.elmebex.activity.adapter.RecyclerViewAdapter;
import com.elmebex.bean.Devices;
import com.elmebex.bean.FileType;
import com.elmebex.common.BaseFragment;
import com.elmebex.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.functions.Action1;

/**
 * 本地录像文件列表界面
 */
public class RecFragment extends BaseFragment {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Created only in init(), which runs only when the video folder holds at least one entry;
     * before that it is null.
     */
    FileAdapter fileAdapter;

    /**
     * Rows in the order Utils.getFileSort returned; click positions index into it, and delete
     * removes from it together with the adapter.
     */
    List<Devices> devicesList;
    /**
     * Audio extension of the last matching file setMp4 saw. g726toAAC uses it to name the .aac
     * output and to pick the codec number for JNIAACEncode.init. A folder with no audio file
     * leaves the previous value in place.
     */
    String key = ".g726";

    /**
     * Row chosen by the last tap; the dialog's open, share and delete actions all act on it rather
     * than on a position.
     */
    Devices mDevices;

    public static RecFragment newInstance() {
        return new RecFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_rec, container, false);
        ButterKnife.bind(this, mView);
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // Rows are built only after both storage permissions are granted; a refusal shows the
        // Permissions toast and leaves the list empty.
        rxPermissions.request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    String strPath = Utils.getSDPath() + "tl/video";
                    File file = new File(strPath);
                    // With no video folder no adapter is attached and nothing is listed.
                    if (!file.exists()) {
                        return;
                    }
                    List<File> files = Utils.getFileSort(file.getAbsolutePath(), false);
                    if (files != null && files.size() > 0) {
                        // The adapter is attached only here, so an empty folder leaves the
                        // RecyclerView without one.
                        init();
                        devicesList = new ArrayList<>();
                        for (File f : files) {
                            Calendar cal = Calendar.getInstance();
                            long time = f.lastModified();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            cal.setTimeInMillis(time);
                            Devices devices = new Devices();
                            devices.file = f;
                            String deviceName = f.getName();
                            String contentSize = "";
                            // listFiles returns null for a plain file or an unreadable folder,
                            // which leaves the size text empty.
                            File[] children = f.listFiles();
                            if (children != null && children.length > 0) {
                                long size = 0;
                                // 只统计视频流文件的大小
                                for (File child : children) {
                                    if (child.toString().contains("h264") || child.toString().contains("h265")) {
                                        size += child.length();
                                    }
                                }
                                contentSize = FileUtils.sizeValueToString(size, null);
                            }
                            // Every row gets the same videoTitle string; rows differ only in the
                            // time and size line built below.
                            devices.deviceName = getString(R.string.videoTitle);
                            devices.fileType = FileType.video;
                            devices.typeFile = 1;
                            // Example: a folder modified at 14:05:09 shows the full date and that
                            // time, two spaces, then whatever FileUtils.sizeValueToString gives
                            // for the summed byte count.
                            devices.str = formatter.format(cal.getTime()) + "  " + contentSize;
                            devicesList.add(devices);
                        }
                        fileAdapter.refresh(devicesList);
                    }
                } else {
                    showToast(R.string.Permissions);
                }
            }
        });
        return mView;
    }

    /**
     * 初始化
     */
    void init() {
        // Called from onCreateView once files are found; sets a vertical list and routes each tap
        // to the open, share and delete dialog.
        fileAdapter = new FileAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(fileAdapter);
        fileAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // A tap for which Utils.isFastClick returns true is dropped.
                if (Utils.isFastClick()) {
                    return;
                }
                // Stored before showList because the dialog callbacks read mDevices, not the
                // position.
                mDevices = devicesList.get(position);
                try {
                    showList(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on a new thread so the native encode and the EpEditor command stay off the UI thread.
     * The video-only command is built first and is replaced by a two-input command only when
     * isAudio is set, the encode returns 0 and the .aac is non-empty; otherwise the .mp4 holds the
     * stream alone. fileAudio is read only when isAudio is true, and type is passed through
     * unchanged to openVideo.
     */
    public void g726toAAC(final File fileAudio, final File fileMp4, final int type, final boolean isAudio) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cmdline = "";
                // Example: .../rec/0001.h264 becomes .../rec/0001.mp4 in the same folder, which is
                // where setMp4 finds it on the next open.
                final String mp4Path = fileMp4.getAbsolutePath().replaceAll(".h264", ".mp4").replaceAll(".h265", ".mp4");
                Log.e("pqy", "视频开始转码" + mp4Path);
                // Both codecs are copied, so the stream is repackaged without re-encoding.
                cmdline = "-i " + fileMp4.getPath() + " -vcodec copy -acodec copy -f mp4 " + mp4Path;
                if (isAudio) {
                    String inFilename = fileAudio.getName();
                    // Example with key .g726: 0001.g726 gives 0001.aac, written into cachePath,
                    // the audio file's own folder.
                    String outAacName = fileAudio.getName().replaceAll(key, ".aac");
                    String cachePath = fileAudio.getPath().substring(0, fileAudio.getPath().lastIndexOf("/"));
                    Log.e("pqy", "转码开始--》");
                    // 音频编码类型：3 = g726，1 = g711a，0 = g711u
                    int typeAudio = 3;
                    if (key.equals(".g726")) {
                        typeAudio = 3;
                    } else if (key.equals(".g711a")) {
                        typeAudio = 1;
                    } else if (key.equals(".g711u")) {
                        typeAudio = 0;
                    }
                    // Set up with the codec chosen from key before the encode call below.
                    JNIAACEncode.init(typeAudio, 8000, 1, 16, 4);

                    File audiofile = new File(cachePath, inFilename);
                    File aacFile = new File(cachePath, outAacName);

                    // 0 is taken as success; any other result keeps the video-only command.
                    int encodeResult = JNIAACEncode.encode(audiofile.getAbsolutePath(), aacFile.getAbsolutePath());
                    if (encodeResult == 0) {
                        Log.e("pqy", "声音转码成功");
                        if (aacFile.length() > 0) {
                            // aac_adtstoasc turns the ADTS-framed AAC from the encoder into the
                            // form the MP4 container stores.
                            cmdline = "-i " + fileMp4.getPath() + " -i " + aacFile.getPath() + " -vcodec copy -acodec copy -absf aac_adtstoasc " + mp4Path;
                        }
                        Log.e("cmd", cmdline);
                    } else {
                        Log.e("pqy", "声音转码失败");
                    }
                }
                // EpEditor splits the command at spaces, so a folder named after a vehicle with a
                // space is converted under a name without them, then named back.
                final File dir = fileMp4.getParentFile(), work = new File(dir.getParent(), dir.getName().replaceAll("\\s", "_"));
                // When the name has no whitespace, work is the same path, so this rename and the
                // replace below change nothing.
                dir.renameTo(work);
                // Every occurrence of the folder path in the command, both inputs and the output,
                // is rewritten to the renamed folder.
                EpEditor.execCmd(cmdline.replace(dir.getPath(), work.getPath()), 0, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        // Renamed back first so that mp4Path, built from the original name, points
                        // at the finished file again.
                        work.renameTo(dir);
                        if (getActivity() == null) { // the screen was left during the conversion
                            return;
                        }
                        // The dialog and activity calls are posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                openVideo(new File(mp4Path), type);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // The folder is restored on failure as well, so the File kept in the list
                        // still points at it.
                        work.renameTo(dir);
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                Toast.makeText(getActivity(), "Video Error", Toast.LENGTH_SHORT).show();
                            }
                        });
                        Log.e("pqy", "onFailure");
                    }

                    @Override
                    public void onProgress(float progress) {
                        Log.e("pqy", "progress-->" + progress);
                    }
                });
            }
        }).start();
    }

    /**
     * Scans one recording folder. An .mp4 already there is opened directly, so conversion runs
     * once per folder; otherwise the stream is converted. If several audio files match, the last
     * one in listing order sets key. A folder with neither a stream nor an .mp4 shows fileError, as
     * does a plain file, which lists nothing.
     */
    private void setMp4(String fileName, int type) {
        File[] files = new File(fileName).listFiles();
        if (files == null) {
            files = new File[0];
        }
        File fileAudio = null, fileMp4 = null, fileH264 = null;
        boolean isVideo = false;
        boolean isAudio = false;
        for (File item : files) {
            // Name checks use contains, so one file can set several flags; the .mp4 check also
            // sets isAudio.
            if (item.getName().contains(".h264") || item.getName().contains(".h265")) {
                fileH264 = item;
                isVideo = true;
            }
            if (item.getName().contains(".g711a")) {
                fileAudio = item;
                key = ".g711a";
                isAudio = true;
            }
            if (item.getName().contains(".g711u")) {
                fileAudio = item;
                key = ".g711u";
                isAudio = true;
            }
            if (item.getName().contains(".g726")) {
                fileAudio = item;
                key = ".g726";
                isAudio = true;
            }
            // An .mp4 sets both flags and sends the folder to the direct-open branch below.
            if (item.getName().contains(".mp4")) {
                fileMp4 = item;
                isVideo = true;
                isAudio = true;
            }
        }
        if (isVideo) {
            if (fileMp4 != null) {
                dismissProgressDialog();
                openVideo(fileMp4, type);
            } else {
                // fileAudio is null when no audio matched, but g726toAAC reads it only when
                // isAudio is true.
                g726toAAC(fileAudio, fileH264, type, isAudio);
            }
        } else {
            dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.fileError), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * type 1 shares the file; any other value, 2 from the dialog's open choice, plays it in
     * VLCPlayerActivity with the path and the "Local" marker as extras.
     */
    public void openVideo(File fileMp4, int type) {
        if (type == 1) {
            shareFile(fileMp4);
        } else {
            startActivity(new Intent(getActivity(), VLCPlayerActivity.class).putExtra("VideoType", "Local").putExtra("VideoUrl", fileMp4.getPath()));
        }
    }

    /**
     * 分享
     *
     * @param file 要分享的视频文件
     */
    private void shareFile(File file) {
        /*
         *由文件得到uri，这里进行了适配，android 7.0的私有目录访问权限变化
		 *FileProvider是一个特殊的ContentProvider的子类，使用content://Uri代替file:///Uri. 这样能给访问的文件加权限
		 * 可以避免安全机制的锁定
		 */
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName = getActivity().getPackageName();
            Log.e("pqy", "版本大于24，获取uri采用共享文件模式, 根目录：" + Environment.getExternalStorageDirectory().getPath() + "---" + packageName);
            /*将自定义content provider的权限字符串转变成Uri对象*/
            uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), packageName + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("video/*");
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.addCategory(Intent.CATEGORY_DEFAULT);

        ComponentName componentName = share.resolveActivity(getActivity().getPackageManager());
        if (componentName != null) {
            getActivity().startActivity(share);
        } else {
            Log.e("pqy", "无法分享视频");
        }
    }

    /**
     * The three choices act on mDevices, which the item click sets just before calling this.
     */
    private void showList(final int pos) {
        String[] stringItems = {getString(R.string.open), getString(R.string.share), getString(R.string.delete)};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle("")
                .setItems(stringItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Open passes type 2 and share passes type 1, which openVideo maps to
                        // playing and sharing.
                        if (i == 0) {
                            showProgressDialog();
                            setMp4(mDevices.file.getAbsolutePath(), 2);
                        } else if (i == 1) {
                            showProgressDialog();
                            setMp4(mDevices.file.getAbsolutePath(), 1);
                        } else {
                            try {
                                File file = mDevices.file;
                                // Children go first because File.delete fails on a folder that
                                // still has entries; only one level is removed.
                                if (file != null && file.listFiles() != null && file.listFiles().length > 0) {
                                    for (File f : file.listFiles()) {
                                        f.delete();
                                    }
                                }
                                if (file != null) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //删除File 更新 Adapter
                            fileAdapter.delete(mDevices);
                            devicesList.remove(mDevices);
                        }
                    }
                });

        builder.create().show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Adds nothing to BaseFragment's behaviour.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
