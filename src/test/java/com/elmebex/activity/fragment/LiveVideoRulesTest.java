/*
 * Checks the parsing rules beneath live video without the Platform. serve is a one-shot loopback
 * server that reads the client's request and writes prepared chunks 100 ms apart, so tests can
 * split and join packets at chosen boundaries. media builds framed protobuf packets, and sound
 * builds packets with a 23-byte header. Each test collects what the readers report into got, in
 * arrival order, and compares the list. The last two tests cover A-law playback through
 * AudioTrackPlay and swipe selection on VideoActivityTest.
 */
package com.elmebex.activity.fragment;

import android.content.Intent;
import android.view.MotionEvent;

import com.elmebex.R;
import com.elmebex.activity.VideoActivityTest;
import com.elmebex.activity.VideoSocket;
import com.elmebex.bean.MessageEvent;
import com.elmebex.common.AudioTrackPlay;
import com.elmebex.common.ReadAudioImpl;
import com.elmebex.common.ReadVideoImplPro;
import com.google.protobuf.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import SystemDep.TLMediaServer;

import static org.junit.Assert.assertEquals;

/** The rules live video rests on: stream framing, sound headers and decoding, the swipe selection. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoRulesTest {
    /**
     * Synchronized, so entries added from whichever thread the readers call back on reach the
     * asserting test thread intact.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());

    /** Serves chunks, 100 ms apart, to one connection once its request (176 bytes, or a framed one) is read. */
    private static ServerSocket serve(boolean framed, byte[]... chunks) throws Exception {
        // Port 0 takes any free port, and a backlog of 1 suffices for the single client; binding
        // to loopback keeps the server local.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                Socket s = server.accept();
                DataInputStream in = new DataInputStream(s.getInputStream());
                if (framed) {
                    // Mirrors media's header: type, body length, a 4-byte field, then the body.
                    // That is why length + 4 bytes are read after the length.
                    in.readInt();
                    in.readFully(new byte[in.readInt() + 4]);
                } else {
                    in.readFully(new byte[176]);
                }
                OutputStream out = s.getOutputStream();
                for (byte[] chunk : chunks) {
                    // The pause makes each chunk likely to reach the client as its own read, so
                    // the split points are exercised rather than merged in transit.
                    Thread.sleep(100);
                    out.write(chunk);
                    out.flush();
                }
                // Half-closes, so the client's reads hit end of stream after the last chunk.
                s.shutdownOutput();
            } catch (Exception ignored) {
                // the test ends the link
            }
        });
        // A daemon thread, so one still blocked in accept cannot keep the JVM alive; closing the
        // server socket makes accept throw, and the catch absorbs it.
        t.setDaemon(true);
        t.start();
        return server;
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] p : parts) all.write(p, 0, p.length);
        return all.toByteArray();
    }

    private static byte[] media(int type, int size) {
        byte[] body = TLMediaServer.TlcsMediaBytesResponse.newBuilder().setNType(type)
                .setStreamData(ByteString.copyFrom(new byte[size])).build().toByteArray();
        // A big-endian header of 12 bytes: 30000, body length, 0. media(98, 400) carries a
        // 400-byte stream payload.
        return ByteBuffer.allocate(12 + body.length).putInt(30000).putInt(body.length).putInt(0).put(body).array();
    }

    private static byte[] sound(int type, int size) {
        // Type goes in byte 0 and the body length as a big-endian int at offset 11. sound(0x17,
        // 20) is 43 bytes with a zero body.
        return ByteBuffer.allocate(23 + size).put(0, (byte) type).putInt(11, size).array();
    }

    @Test
    public void videoFramesSurviveSplitAndJoinedPackets() throws Exception {
        byte[] a = media(98, 400), b = media(99, 20), c = media(98, 30);
        // a is cut after 52 bytes, its header plus 40 body bytes. chunk2 finishes a, carries all
        // of b and only 5 bytes of c's header, and the last chunk completes c. The reader must
        // buffer across both cuts and still report 400, 20 and 30 in order.
        byte[] chunk2 = join(Arrays.copyOfRange(a, 52, a.length), b, Arrays.copyOf(c, 5));
        try (ServerSocket server = serve(true, Arrays.copyOf(a, 52), chunk2, Arrays.copyOfRange(c, 5, c.length))) {
            // run() executes on the test thread, so got is filled before the assertion.
            new ReadVideoImplPro(server.getInetAddress().getHostAddress(), server.getLocalPort(), "client", "80001", 0, 0, 0) {
                @Override
                public void onReceive(byte[] head, byte[] data, int type) {
                    got.add(type + ":" + data.length);
                }

                @Override
                public void onCreate(String msg, Socket socket) {
                }

                @Override
                public void onCreateErr(String msg, Socket socket) {
                }

                @Override
                public void onReadErr(String msg, Socket socket) {
                }
            }.run();
        }
        assertEquals(Arrays.asList("98:400", "99:20", "98:30"), got);
    }

    @Test
    public void soundHeadersGiveTheCodecAndTheBodyLength() throws Exception {
        byte[] alaw = sound(0x17, 20);
        // Chunk 1 holds 8 leading bytes, a full 33-byte 0x15 packet and 30 bytes of the 43-byte
        // A-law packet, which is its header plus 7 body bytes. The second chunk finishes that
        // packet and adds a 0x18 packet. Only three packets are expected, so the leading bytes
        // must yield none.
        byte[] chunk1 = join(new byte[8], sound(0x15, 10), Arrays.copyOf(alaw, 30));
        try (ServerSocket server = serve(false, chunk1, join(Arrays.copyOfRange(alaw, 30, alaw.length), sound(0x18, 30)))) {
            // The assertion follows construction directly, so the test relies on all three packets
            // being reported by the time the constructor returns; close() after the third one is
            // what ends reading.
            new ReadAudioImpl(server.getInetAddress().getHostAddress(), server.getLocalPort(), "client", "80001", 0, 0, 22) {
                @Override
                public void onReceive(byte[] buf, int type) {
                    got.add(Integer.toHexString(type) + ":" + buf.length);
                    if (got.size() == 3) close();
                }

                @Override
                public void onCreate(String result, Socket socket) {
                }

                @Override
                public void onCreateErr(String message, Socket socket) {
                }

                @Override
                public void onReadErr(String message, Socket socket) {
                }
            };
        }
        // Header types 0x15, 0x17 and 0x18 come back as 0x1100b, 0x10007 and 0x10006, each with
        // its body length.
        assertEquals(Arrays.asList("1100b:10", "10007:20", "10006:30"), got);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (event.getEvent() == 200) got.add(event.getIp() + ":" + event.getPort());
    }

    @Test
    public void streamAddressTakesTheWholeUnsignedPort() throws Exception {
        byte[] reply = ByteBuffer.allocate(16).putInt(33333).putInt(7).put(new byte[]{127, 0, 0, 1}).putShort((short) 40000).array();
        EventBus.getDefault().register(this);
        try (ServerSocket server = serve(false, reply)) {
            new VideoSocket(server.getInetAddress().getHostAddress(), server.getLocalPort(), "client", "80001", 0, 0, 0, 0).run();
        } finally {
            // Unregistered in finally, so this instance receives no events after the test even if
            // run throws.
            EventBus.getDefault().unregister(this);
        }
        assertEquals(Collections.singletonList("127.0.0.1:40000"), got);
    }

    @Test
    public void aLawPlaysAsPcmAlsoAfterTheTrackWasClosed() {
        List<byte[]> pcm = Collections.synchronizedList(new ArrayList<>());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.add(data));
        byte[] alaw = {(byte) 0xD5, 0x55, (byte) 0xAA, 0x2A};
        // Play, close, play: playing after close must still produce a write, so two writes are
        // seen and the second is checked.
        AudioTrackPlay.getInstance().playAudio(alaw, 0x10007);
        AudioTrackPlay.getInstance().close();
        AudioTrackPlay.getInstance().playAudio(alaw, 0x10007);

        assertEquals(2, pcm.size());
        ByteBuffer samples = ByteBuffer.wrap(pcm.get(1)).order(ByteOrder.LITTLE_ENDIAN);
        // Each A-law byte becomes one 16-bit little-endian sample, so 4 bytes give 8. By G.711,
        // 0xD5, 0x55, 0xAA and 0x2A decode to 8, -8, 32256 and -32256.
        assertEquals(8, samples.remaining());
        for (int expected : new int[]{8, -8, 32256, -32256}) assertEquals(expected, samples.getShort());
    }

    @Test
    public void swipesWrapAroundTheFourChannels() {
        ActivityController<VideoActivityTest> controller = Robolectric.buildActivity(VideoActivityTest.class,
                new Intent().putExtra("deviceId", "80001").putExtra("title", "Bus 101")).setup();
        VideoActivityTest video = controller.get();
        VideoFourFragment four = (VideoFourFragment) video.getSupportFragmentManager().findFragmentById(R.id.content);
        // Each gesture presses at x 200 and releases at the end value, so 100 is leftward and 300
        // rightward. From 0, left wraps to 3, right wraps back to 0, right gives 1 and left
        // returns to 0.
        int[] ends = {100, 300, 300, 100};
        int[] selected = {3, 0, 1, 0};
        for (int i = 0; i < ends.length; i++) {
            video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
            video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, ends[i], 10, 0));
            assertEquals(selected[i], four.getSelectFlag());
        }
        // Runs the remaining lifecycle so the activity releases what it opened.
        controller.pause().stop().destroy();
    }
}
