/*
 * Runs a non-blocking TCP client on its own thread and reports to mMainHander through messages:
 * connected, each chunk of received text, or the link gone. run opens the channel, starts
 * connecting to mIp:mPort and loops on the selector until the channel closes; the connect event
 * switches the key from OP_CONNECT to OP_READ. Writes from any thread go through sendMsgToServer
 * onto one writer thread. That thread shares mClientChannel with the selector thread, so start()
 * must run before anything is sent. closeOnError handles failures on both threads.
 */
package com.elmebex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmebex.util.Const;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketThread extends Thread {

    String TAG = "pqy";

    Handler mMainHander;
    /**
     * Size of the buffer each readMsg call allocates, and so the most bytes one received message
     * can carry.
     */
    private static final int MAX_SIZE = 256;

    private Selector mSelector;
    private SocketChannel mClientChannel;
    private String mIp;
    private int mPort;
    private static Charset mCharSet = Charset.forName("UTF-8");
    /**
     * A single worker keeps queued writes in order and off the caller's thread; it is shut down
     * when the select loop ends.
     */
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();

    public SocketThread(Handler mHander, String ip, int port) {
        super();
        mMainHander = mHander;
        mIp = ip;
        mPort = port;
        try {
            mSelector = Selector.open();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // The channel is opened and registered on this thread before the select loop starts, so
        // the first select already waits for the connect event.
        initClientChannel(mSelector);
        startSelector(mSelector);
    }

    //去初期化这个管道，并在接下来的selector里指定他关心连接事件
    private void initClientChannel(Selector selector) {
        try {
            mClientChannel = SocketChannel.open();
            mClientChannel.configureBlocking(false);
            mClientChannel.connect(new InetSocketAddress(mIp, mPort));
            mClientChannel.register(selector, SelectionKey.OP_CONNECT);
        } catch (IOException e) {
            e.printStackTrace();
            closeOnError();
        }
    }

    private void startSelector(Selector selector) {
        // The loop ends once a failed connect, a read error or the end of the stream closes the channel.
        while (mClientChannel != null && mClientChannel.isOpen()) {
            int selectNum = 0;
            try {
                selectNum = selector.select(); //这是个阻塞函数啊。
            } catch (IOException e) {
                e.printStackTrace();
            }
            // select() can return 0, and an IOException also leaves selectNum at 0; either way the
            // round is skipped and the loop checks the channel again.
            if (selectNum == 0) {
                continue;
            }

            Set<SelectionKey> selectionKeys = selector.selectedKeys();
            Iterator<SelectionKey> iter = selectionKeys.iterator();

            while (iter.hasNext()) {
                SelectionKey selectionKey = iter.next();

                if (selectionKey.isValid() && selectionKey.isConnectable()) {
                    connectServer(selectionKey);
                }
                if (selectionKey.isValid() && selectionKey.isReadable()) {
                    readMsg(selectionKey);
                }
                if (selectionKey.isValid() && selectionKey.isWritable()) {
                }
                // The selector never clears its selected-key set itself; without this removal the
                // same key would be handled again on the next round.
                iter.remove();
            }
        }
        // After shutdown, writes already queued still run, but a later sendMsgToServer call is
        // rejected by the executor.
        mWriter.shutdown();
        try {
            selector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void connectServer(SelectionKey selectionKey) {
        try {
            // finishConnect completes the non-blocking connect and throws if it failed, for
            // instance when the server refuses; then the key is cancelled and the link reported
            // gone.
            mClientChannel.finishConnect();
            mMainHander.sendEmptyMessage(Const.MSG_CONNECT);
            selectionKey.interestOps(SelectionKey.OP_READ);
            Log.i(TAG, "connected to:" + mClientChannel.socket().getInetAddress());
        } catch (IOException e) {
            e.printStackTrace();
            selectionKey.cancel();
            closeOnError();
        }
    }

    /**
     * Reads at most MAX_SIZE (256) bytes per call. Longer data arrives as several what = 2
     * messages, and a UTF-8 character split across two reads decodes wrongly. End of stream (-1)
     * or a read error sends what = 3 and closes the channel.
     */
    private void readMsg(SelectionKey selectionKey) {
        if (selectionKey == null || mClientChannel == null) {
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(MAX_SIZE);  //先用最大容量建立一个buffer,就是不确定大小，
        int readNum = 0;
        try {
            readNum = mClientChannel.read(byteBuffer);  //读到byteBuffer中，返回接收的字节数。
        } catch (IOException e) {
            e.printStackTrace();
            readNum = -1;
        }
        // Closing here makes isOpen false, so the outer select loop ends after this round.
        if (readNum < 0) {
            selectionKey.cancel();
            closeOnError();
        }
        if (readNum > 0) {
            // flip sets the limit to the bytes just read, so msgBuf gets exactly readNum bytes,
            // for example 10 of the 256.
            byteBuffer.flip();
            byte[] msgBuf = new byte[byteBuffer.remaining()];
            byteBuffer.get(msgBuf);
            String msg = new String(msgBuf, mCharSet);
            Message message = mMainHander.obtainMessage();
            message.what = Const.MSG_RECEIVE;
            Bundle data = new Bundle();
            data.putString(Const.DATA_RECEIVE, msg);
            message.setData(data);
            mMainHander.sendMessage(message);
        }
    }

    /**
     * Calls write one after another on one writer thread, in the order made. On failure it sends
     * what = 3 and closes the channel.
     */
    public void sendMsgToServer(final String data) {
        //数据写到服务器
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = data.getBytes(mCharSet);
                ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length);
                byteBuffer.put(bytes);
                byteBuffer.flip();
                try {
                    // A non-blocking write may take only part of the buffer, so it repeats until
                    // nothing remains.
                    while (byteBuffer.hasRemaining()) {
                        mClientChannel.write(byteBuffer);
                    }
                    Log.i(TAG, "send data" + data);
                } catch (IOException e) {
                    e.printStackTrace();
                    closeOnError();
                }
            }
        });
    }

    /**
     * Tells the handler the link is gone (what = 3) and closes the channel, which ends the select loop.
     */
    private void closeOnError() {
        // Can run on the selector thread or on the writer thread, depending on where the failure
        // happened.
        mMainHander.sendEmptyMessage(Const.MSG_SEND_ERROR);
        try {
            if (mClientChannel != null) {
                mClientChannel.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
