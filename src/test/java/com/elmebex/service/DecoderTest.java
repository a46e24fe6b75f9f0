/*
 * Tests the Decoder on an embedded Netty channel and the NettyClient against a loopback server
 * socket. frame() builds a big-endian message: a 12-byte header (code, length, a zero word)
 * followed by the body. assertRead pops the next decoded ReadByte and compares its type and
 * content. The decoder tests feed split, joined and corrupted byte streams. The client test
 * connects twice, disconnects, and then waits to see whether any connection follows.
 */
package com.elmebex.service;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {

    /**
     * frame(20004, 3, 1, 2, 3) gives 15 bytes: 00 00 4E 24, 00 00 00 03, 00 00 00 00, 01 02 03.
     * The length is written as given, so it may disagree with the body.
     */
    private static byte[] frame(int code, int length, byte... body) {
        return ByteBuffer.allocate(12 + body.length).putInt(code).putInt(length).putInt(0).put(body).array();
    }

    private static void assertRead(EmbeddedChannel channel, int type, byte... content) {
        ReadByte read = channel.readInbound();
        assertEquals(type, read.type);
        assertArrayEquals(content, read.content);
    }

    @Test
    public void waitsForWholeMessagesAndSplitsJoinedOnes() {
        EmbeddedChannel channel = new EmbeddedChannel(new Decoder());
        byte[] gps = frame(20004, 3, (byte) 1, (byte) 2, (byte) 3);
        // both is 27 bytes: the 15-byte frame of code 20004, then a 12-byte code-200 frame with no
        // body.
        byte[] both = ByteBuffer.allocate(gps.length + 12).put(gps).put(frame(200, 0)).array();

        // The first 14 bytes arrive in pieces of 5 and 9 and stop two bytes into the first body,
        // so nothing may be decoded yet.
        channel.writeInbound(Unpooled.wrappedBuffer(both, 0, 5));
        channel.writeInbound(Unpooled.wrappedBuffer(both, 5, 9));
        assertNull(channel.readInbound());
        // The last 13 bytes complete the first frame and carry the whole second one, so both come
        // out of this one write, in order.
        channel.writeInbound(Unpooled.wrappedBuffer(both, 14, both.length - 14));
        assertRead(channel, 20004, (byte) 1, (byte) 2, (byte) 3);
        assertRead(channel, 200);
        assertNull(channel.readInbound());
    }

    @Test
    public void skipsToTheNextKnownHeader() {
        EmbeddedChannel channel = new EmbeddedChannel(new Decoder());
        byte[] noise = {7, 7, 7, 7, 7};
        byte[] unknown = frame(10000, 1, (byte) 9);
        // A known code with a length field of -1, which must not be taken as a frame.
        byte[] badLength = frame(20003, -1);
        byte[] online = frame(20003, 2, (byte) 8, (byte) 1);
        ByteBuffer all = ByteBuffer.allocate(noise.length + unknown.length + badLength.length + online.length);

        // One 44-byte write: the 5 noise bytes, the 13-byte frame of code 10000 and the 12-byte
        // frame with length -1 must all be passed over, leaving only the last frame.
        channel.writeInbound(Unpooled.wrappedBuffer(all.put(noise).put(unknown).put(badLength).put(online).array()));
        assertRead(channel, 20003, (byte) 8, (byte) 1);
        assertNull(channel.readInbound());
    }

    @Test
    public void connectAgainWhileConnectedLeavesTheDisconnectFinal() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            NettyClient client = new NettyClient(server.getInetAddress().getHostAddress(), server.getLocalPort());
            client.setListener(new NettyListener() {
                @Override
                public void onServiceStatusConnectChanged(int statusCode) {
                }

                @Override
                public void onMessageResponse(Object msg, ChannelHandlerContext ctx) {
                }
            });
            client.connect();
            Socket first = server.accept();
            while (!client.getConnectStatus()) Thread.sleep(10);
            Thread.sleep(200);             // the connect attempt has completed
            // A second connect() while already connected, then disconnect(); a reconnect that
            // survived the disconnect would reach the server below.
            client.connect();
            Thread.sleep(200);
            client.disconnect();
            // accept() throws SocketTimeoutException after 6000 ms with no new connection, and
            // that is the passing outcome.
            server.setSoTimeout(6000);
            try {
                server.accept();
                fail("connected again after the disconnect");
            } catch (SocketTimeoutException expected) {
                first.close();
            }
        }
    }
}
