/*
 * Last handler of the Netty session pipeline. It reports status 1 to the listener when the channel
 * opens and passes each decoded ReadByte on with its context. It also keeps the line busy by
 * sending a heartbeat whenever the writer side goes idle.
 */
package com.elmebex.service;

import com.elmebex.util.Utils;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * Reports the connection to the listener, hands it each decoded ReadByte and, when nothing was
 * written for the idle time, sends a header-only heartbeat (code 200).
 */
public class NettyClientHandler extends SimpleChannelInboundHandler<ReadByte> {
    private final NettyListener listener;

    public NettyClientHandler(NettyListener listener) {
        this.listener = listener;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        listener.onServiceStatusConnectChanged(1);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ReadByte msg) {
        listener.onMessageResponse(msg, ctx);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Only writer-idle triggers a heartbeat; other events go on down the pipeline.
        if (evt instanceof IdleStateEvent && ((IdleStateEvent) evt).state() == IdleState.WRITER_IDLE) {
            HeadProtoBuf head = new HeadProtoBuf();
            head.code.set(200L);
            // Length 0 makes the heartbeat a bare header with code 200.
            head.length.set(0L);
            ctx.writeAndFlush(Unpooled.copiedBuffer(Utils.conver(head.getByteBuffer())));
        } else {
            super.userEventTriggered(ctx, evt);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        // Any error closes the channel instead of reading on.
        ctx.close();
    }
}
