/*
 * Keeps one TCP connection to host and tcp_port with Netty, opening it on a background thread and
 * retrying after it drops. connect() starts a thread that resets the retry settings and calls
 * connectServer(), which builds a fresh event loop group, connects, blocks until the channel
 * closes, then reports status 0, shuts the group down and calls reconnect(). reconnect() sleeps
 * reconnectIntervalTime and, while retries remain and disconnect() has not cleared
 * isNeedReconnect, runs connectServer() again on a new thread. setListener must be called before
 * connect(), since connectServer() calls the listener directly and hands it to NettyClientHandler.
 */
package com.elmebex.service;

import com.apkfuns.logutils.LogUtils;
import com.elmebex.util.Const;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

public class NettyClient {
    private  static  final  String TAG = NettyClient.class.getSimpleName();
    private Channel channel;
    private NettyListener listener;
    /**
     * Static, so every instance shares one counter. connect()'s thread resets it to
     * Integer.MAX_VALUE, overwriting any value set earlier by setReconnectNum.
     */
    private static int reconnectNum = Integer.MAX_VALUE;
    /**
     * Set true by channelActive and by a successful connect; cleared on a failed connect and in
     * connectServer's finally block.
     */
    private boolean isConnect = false;
    private boolean isNeedReconnect = true;//是否需要自动重连
    private boolean isConnecting = false;//是否正在连接
    private long reconnectIntervalTime = 30000;//重连时间间隔 30s
    /**
     * Replaced on each connectServer() call. Shutting it down from disconnect() closes its
     * channel, which ends the closeFuture wait.
     */
    private   EventLoopGroup group;
    public String host;
    public int tcp_port;
    public int ch;

    public NettyClient(String host, int tcp_port) {
        this.host = host;
        this.tcp_port = tcp_port;
    }

    /**
     * 连接服务器
     */
    public void connect() {
        // This skips while an attempt is in flight or a connection stands. isConnecting is cleared
        // as soon as the connect future completes, whether it succeeded or failed.
        if (isConnecting || isConnect) {
            return;
        }
        // connectServer() blocks until the channel closes, so it runs on its own thread and
        // connect() returns at once.
        Thread clientThread = new Thread(){
            @Override
            public void run() {
                super.run();
                isNeedReconnect = true;
                reconnectNum = Integer.MAX_VALUE;
                connectServer();
            }
        };
        clientThread.start();
    }

    /**
     * 建立连接
     */
    private void connectServer() {
        // The monitor is held for the whole connection lifetime. The finally block calls
        // reconnect(), which runs each retry on a new thread, so no call nests on this one.
        synchronized (NettyClient.this) {
            ChannelFuture channelFuture = null;
            if (!isConnect) {
                isConnecting = true;
                // A new group each attempt, because the finally block shuts down the previous one.
                group = new NioEventLoopGroup();
                Bootstrap bootstrap = new Bootstrap().group(group)
                        .option(ChannelOption.TCP_NODELAY, true)
                        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                        .channel(NioSocketChannel.class)
                        .handler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            public void initChannel(SocketChannel chan) throws Exception {
                                ChannelPipeline pipeline = chan.pipeline();
                                // Fires idle events after IDLE_SECONDS with no read or no write; 0
                                // turns off the combined all-idle check.
                                pipeline.addLast(new IdleStateHandler(Const.IDLE_SECONDS, Const.IDLE_SECONDS, 0));
                                pipeline.addLast("Decoder", new Decoder());
                                // Marks the channel connected before the handler reports status 1: on a
                                // fast connect the future's listener below can run after channelActive.
                                pipeline.addLast(new ChannelInboundHandlerAdapter() {
                                    @Override
                                    public void channelActive(ChannelHandlerContext ctx) throws Exception {
                                        channel = ctx.channel();
                                        isConnect = true;
                                        super.channelActive(ctx);
                                    }
                                });
                                // Inbound data passes Decoder, then the activity handler, then
                                // NettyClientHandler, in the order added.
                                pipeline.addLast(new NettyClientHandler(listener));
                            }
                        });
                try {

                    // On failure the listener reports 0 and sync() throws, so control goes to
                    // catch and then finally, which reports 0 again and schedules a retry. The
                    // connect attempt times out after 5000 ms.
                    channelFuture = bootstrap.connect(host, tcp_port).addListener(new ChannelFutureListener() {
                        @Override
                        public void operationComplete(ChannelFuture channelFuture) throws Exception {
                            if (channelFuture.isSuccess()) {
                                LogUtils.d("连接成功");
                                isConnect = true;
                                channel = channelFuture.channel();
                            } else {
                                listener.onServiceStatusConnectChanged(0);
                                LogUtils.e("连接失败");
                                isConnect = false;
                            }
                            isConnecting = false;
                        }
                    }).sync();
                    // Wait until the connection is closed.
                    channelFuture.channel().closeFuture().sync();
                    LogUtils.e("断开连接");

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isConnect = false;
                    listener.onServiceStatusConnectChanged(0);
                    // channelFuture stays null when connect or sync() throws before the assignment
                    // completes.
                    if (null != channelFuture) {
                        if (channelFuture.channel() != null && channelFuture.channel().isOpen()) {
                            channelFuture.channel().close();
                        }
                    }
                    group.shutdownGracefully();
                    // reconnect() sleeps while this thread still holds the monitor; the retry
                    // thread it starts waits for the monitor until this call returns.
                    reconnect();
                }
            }
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        System.out.println("disconnect");
        // Clearing this first makes the reconnect() called from connectServer's finally block stop
        // instead of retrying.
        isNeedReconnect = false;
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    /**
     * 重新连接
     */
    public void reconnect() {
        System.out.println("reconnect");
        // Checked again after the sleep so a disconnect() or new connection during the wait
        // cancels the retry. With reconnectNum 1, it drops to 0 before the sleep and the second
        // check fails, so setReconnectNum(n) allows n-1 retries.
        if (isNeedReconnect && reconnectNum > 0 && !isConnect) {
            reconnectNum--;
            try {
                Thread.sleep(reconnectIntervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isNeedReconnect && reconnectNum > 0 && !isConnect) {
                System.out.println("重新连接");
                new Thread() {
                    @Override
                    public void run() {
                        connectServer();
                    }
                }.start();
            }
        }
    }

    /**
     * 发送消息到服务端
     *
     * @param data     数据
     * @param listener 发送监听器
     * @return 发送成功失败
     */
    public boolean sendMsgToServer(String data, ChannelFutureListener listener) {
        // Returns false without writing when not connected; the listener is then never called.
        boolean flag = channel != null && isConnect;
        if (flag) {
            // Appends the platform line separator and encodes as UTF-8.
            ByteBuf byteBuf = Unpooled.copiedBuffer(data + System.getProperty("line.separator"), CharsetUtil.UTF_8);
            channel.writeAndFlush(byteBuf).addListener(listener);
        }
        return flag;
    }
    public boolean sendByteToServer(byte[] data, ChannelFutureListener listener) {
        boolean flag = channel != null && isConnect;
        if (flag) {
            // copiedBuffer copies the array, so the caller may reuse it after this call.
            ByteBuf byteBuf = Unpooled.copiedBuffer(data );
            channel.writeAndFlush(byteBuf).addListener(listener);
        }
        return flag;
    }

    /**
     * 设置重连次数
     *
     * @param reconnectNum 重连次数
     */
    public void setReconnectNum(int reconnectNum) {
        NettyClient.reconnectNum = reconnectNum;
    }

    /**
     * 设置重连间隔时间
     *
     * @param reconnectIntervalTime 重连间隔时间
     */
    public void setReconnectIntervalTime(long reconnectIntervalTime) {
        this.reconnectIntervalTime = reconnectIntervalTime;
    }

    /**
     * 获取连接状态
     *
     * @return 连接状态
     */
    public boolean getConnectStatus() {
        return isConnect;
    }

    /**
     * 判断是否正在连接
     *
     * @return 连接状态
     */
    public  boolean isConnecting(){
        return  isConnecting;
    }

    /**
     * 设置连接状态
     *
     * @param status 连接状态
     */
    public  void  setConnectStatus(boolean status){
        // Overrides the flag that connect() uses to skip and that both send methods check.
        isConnect = status;
    }

    /**
     * 设置监听对象
     *
     * @param listener 监听对象
     */
    public void setListener(NettyListener listener) {
        this.listener = listener;
    }
}
