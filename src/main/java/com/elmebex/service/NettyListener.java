package com.elmebex.service;

import io.netty.channel.ChannelHandlerContext;

/**
 * NettyClient's callbacks: status 1 connected, 0 closed or failed; each decoded message.
 */
public interface NettyListener {
    void onServiceStatusConnectChanged(int statusCode);

    void onMessageResponse(Object msg, ChannelHandlerContext ctx);
}
