/*
 * Static helpers for the app: byte work for the binary protocol, number and time formatting, tap
 * debouncing, folder listing, view snapshots and HTTP requests. sendServerByte ties the byte
 * helpers together. It encodes a protobuf body, fills a HeadProtoBuf with the code and body
 * length, turns the header into bytes with conver and appends the body with byteMerger. The two
 * click timestamps are the only shared state, guarded by the synchronized click methods.
 */
package com.elmebex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.model.LatLng;
import com.elmebex.service.HeadProtoBuf;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tlcsprotobuf.TlcsProtobuf;

public class Utils {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    /**
     * Both start at 0, so the first tap of each kind never counts as fast.
     */
    private static long lastClickTime, lastPlayerClickTime;

    /**
     * The bytes of a javolution Struct's buffer, from its start to its limit; the buffer is not moved.
     */
    public static byte[] conver(ByteBuffer byteBuffer) {
        // The duplicate has its own position, so rewinding it leaves the struct's buffer where it
        // was.
        ByteBuffer buf = byteBuffer.duplicate();
        buf.rewind();
        byte[] bytes = new byte[buf.remaining()];
        buf.get(bytes);
        return bytes;
    }

    public static byte[] byteMerger(byte[] first, byte[] second) {
        // A 76-byte header and a 24-byte body give 100 bytes, with the body starting at index 76.
        byte[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /**
     * count bytes from begin.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // Throws when begin plus count runs past the end of src.
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, bytes.length);
    }

    /**
     * Hex of at most the first max bytes.
     */
    public static String bytesToHex(byte[] bytes, int max) {
        int n = Math.min(max, bytes.length);
        StringBuilder buf = new StringBuilder(n * 2);
        for (int i = 0; i < n; i++) {
            // Masking after the shift undoes sign extension: byte 0xa0 shifts to -6, and & 0xf
            // then gives 10, written as 'a'.
            buf.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
        }
        return buf.toString();
    }

    /**
     * Little-endian int, as the GPS records store it.
     */
    public static int byteArrayToInt(byte[] b) {
        // Only the first four bytes are read; {1, 0, 0, 0} gives 1.
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * A zero-terminated text field of at most len bytes.
     */
    public static String toStr(byte[] bytes, int len) {
        int n = Math.min(len, bytes.length);
        int end = 0;
        // Stops at the first zero: {'a','b',0,'c'} with len 4 gives "ab".
        while (end < n && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end).trim();
    }

    public static boolean checkIsNull(String str) {
        // Text made only of spaces counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * A coordinate rounded to 6 decimals.
     */
    public static String getFormat(double value) {
        // new BigDecimal keeps the double's exact binary value before rounding, and toPlainString
        // avoids exponent notation.
        return new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).toPlainString();
    }

    public static String getFormatSpeed(float speed) {
        // One decimal, half up: 12.25f, which is exactly representable, gives "12.3".
        return new BigDecimal(speed).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    public static LatLng getLL(String latitude, String longitude) {
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    public static String getTime(Date date, String format) {
        // A new formatter is made per call, in the device's default locale and time zone.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to seconds since 1970; 0 when it does not parse.
     */
    public static long getTimeInt(String time) {
        try {
            // Parsed in the device time zone; the division drops milliseconds.
            return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Seconds since 1970 to "yyyy-MM-dd HH:mm:ss".
     */
    public static String getYHMHMS(long seconds) {
        return getTime(new Date(seconds * 1000), TIME_FORMAT);
    }

    /**
     * A duration in milliseconds as HH:mm:ss.
     */
    public static String getDurationFormat(long millis) {
        long s = millis / 1000;
        // Hours do not wrap at a day: 90,061,000 ms gives "25:01:01".
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /**
     * Whole seconds since date.
     */
    public static long calLastedTime(Date date) {
        // Negative for a date in the future.
        return (System.currentTimeMillis() - date.getTime()) / 1000;
    }

    /**
     * True when called again within 1 s (the tap is to be dropped).
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The stamp moves on dropped taps too, so taps every 900 ms keep being dropped after the
        // first one.
        boolean fast = now - lastClickTime < 1000;
        lastClickTime = now;
        return fast;
    }

    /**
     * Same for the player controls, within 2 s.
     */
    public static synchronized boolean isFastPlayerClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastPlayerClickTime < 2000;
        lastPlayerClickTime = now;
        return fast;
    }

    /**
     * External storage root, ending with "/".
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    /**
     * The entries of a folder by modification time, newest first unless asc.
     */
    public static List<File> getFileSort(String path, final boolean asc) {
        // listFiles gives null for a missing folder or one it cannot read, which yields an empty
        // list here.
        File[] files = new File(path).listFiles();
        List<File> list = new ArrayList<>();
        if (files == null) {
            return list;
        }
        list.addAll(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = Long.compare(a.lastModified(), b.lastModified());
                // Collections.sort is stable, so files with equal times keep their listed order.
                return asc ? c : -c;
            }
        });
        return list;
    }

    public static String GetVersionName(Context context) {
        try {
            // "" when the package info cannot be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * {device id, mac} as the analytics SDK reports them for its test devices.
     */
    public static String[] getTestDeviceInfo(Context context) {
        return UMConfigure.getTestDeviceInfo(context);
    }

    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(dm.widthPixels, dm.heightPixels);
        view.layout(0, 0, dm.widthPixels, dm.heightPixels);
        // The bitmap takes the measured size, so measure and layout must come first.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Fire-and-forget GET of a log url.
     */
    public static void sendLog(String url) {
        // A new client is made per call. The reply is handled on OkHttp's threads, and the
        // response is closed to release the connection.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /**
     * Header (code) plus a TlcsGetServerInfoRequest asking for the server of serverType
     * (1 live, 2 playback, 3 track).
     */
    public static byte[] sendServerByte(int serverType, int code) {
        byte[] body = TlcsProtobuf.TlcsGetServerInfoRequest.newBuilder().setServerType(serverType).build().toByteArray();
        HeadProtoBuf headProtoBuf = new HeadProtoBuf();
        headProtoBuf.code.set(code);
        // The header carries only the body's length. For code 10005 and serverType 3, the result
        // is the header bytes followed by the encoded request.
        headProtoBuf.length.set(body.length);
        return byteMerger(conver(headProtoBuf.getByteBuffer()), body);
    }
}
