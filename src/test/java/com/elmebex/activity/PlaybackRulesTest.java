/*
 * Checks the rules behind playback search and playback at the level of bytes, dates and events.
 * Search requests are read from intents started to LoginService. File-list replies come from a
 * local Platform and are collected through EventBus event 207. The playback stream is served from
 * a raw ServerSocket that sends frames split and joined. The remaining tests cover the shared
 * audio player, the heartbeat handler's lifetime and the time helpers used for seeking.
 */
package com.elmebex.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.elmebex.AppHost;
import com.elmebex.bean.Devices;
import com.elmebex.bean.MessageEvent;
import com.elmebex.common.AudioTrackPlay;
import com.elmebex.service.LoginService;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;
import com.google.protobuf.ByteString;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import SystemDep.TLMediaServer;
import platform.Platform;
import tlcsprotobuf.TlcsProtobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules playback search and playback rest on: the 10010 request, the 20010 rows, the playback framing, the seek times. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    /**
     * Synchronized because EventBus delivers on whichever thread posts. The test reads the list
     * from its own thread.
     */
    private final List<List<Devices>> replies = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Only event 207 is kept. Each reply adds one list of rows, even when that list is empty.
        if (event.getEvent() == 207) replies.add(event.getDeviceAres());
    }

    @Test
    public void untouchedPickersSearchTheWholeDayOnChannelOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HistoryPlayActivity history = Robolectric.buildActivity(HistoryPlayActivity.class,
                new Intent().putExtra("deviceId", "80004")).setup().get();
        // The pickers are left untouched, so the request must carry their defaults.
        history.btnSearch.performClick();
        ShadowLooper.idleMainLooper(); // lets ButterKnife take clicks again
        shadowOf(app).getNextStartedService(); // the 10005 of the start
        byte[] sent = shadowOf(app).getNextStartedService().getByteArrayExtra("byte");
        // The first four bytes are the message id. The protobuf body starts after the 12-byte
        // header.
        assertEquals(10010, ByteBuffer.wrap(sent).getInt());
        TlcsProtobuf.GetMediaFilelistRequest ask = TlcsProtobuf.GetMediaFilelistRequest.parseFrom(Arrays.copyOfRange(sent, 12, sent.length));
        List<Integer> day = new ArrayList<>();
        // Today's date as numbers, e.g. "2024-03-05" gives [2024, 3, 5]. Integer.valueOf drops the
        // leading zeros.
        for (String part : Utils.getTime(new Date(), "yyyy-MM-dd").split("-")) day.add(Integer.valueOf(part));
        assertEquals("80004", ask.getDeviceId());
        assertEquals(concat(day, 0, 0, 0), ask.getStartTimeList());
        assertEquals(concat(day, 23, 59, 59), ask.getEndTimeList());
        assertEquals(Collections.singletonList(1), ask.getLogicalChannelList());
    }

    @Test
    public void fileListReplyBecomesRowsOfChannelStreamAndTimes() throws Exception {
        // This test starts its own Platform and stops it in finally.
        Platform p = Platform.start();
        p.pushSeconds = 0;
        EventBus.getDefault().register(this);
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.startService(new Intent(app, LoginService.class).putExtra("action", "login").putExtra("ip", p.host)
                    .putExtra("port", Platform.SESSION_PORT).putExtra("name", Platform.USER).putExtra("password", Platform.PASSWORD));
            // The file-list request is sent only after login has stored a sessionId.
            assertTrue(AppHost.await(() -> !PreferencesUtils.getString(app, "sessionId", "").isEmpty()));
            // 80002 yields one file row and 99999 yields none. The count awaited is the running
            // total, 1 then 2.
            for (String id : new String[]{"80002", "99999"}) {
                byte[] body = TlcsProtobuf.GetMediaFilelistRequest.newBuilder().setDeviceId(id).setStreamType(1).setAvType(2)
                        .addAllStartTime(Arrays.asList(2024, 3, 5, 9, 0, 0)).addAllEndTime(Arrays.asList(2024, 3, 5, 9, 30, 0))
                        .addLogicalChannel(3).build().toByteArray();
                // A 12-byte header: id, then body length. The last four bytes stay zero.
                byte[] head = ByteBuffer.allocate(12).putInt(10010).putInt(body.length).array();
                app.startService(new Intent(app, LoginService.class).putExtra("action", "mes").putExtra("byte", Utils.byteMerger(head, body)));
                assertTrue(AppHost.await(() -> replies.size() == (id.equals("80002") ? 1 : 2)));
            }
            assertEquals(1, replies.get(0).size());
            Devices file = replies.get(0).get(0);
            // A file row carries the name, channel, avType and the time range as text.
            assertEquals("File CH3 Sub stream|3|2|2024-03-05 09:00:00~2024-03-05 09:15:00",
                    file.deviceName + "|" + file.channel + "|" + file.avType + "|" + file.str);
            assertTrue(replies.get(1).isEmpty());
            // Five numbers instead of six give an empty string.
            assertEquals("", new LoginService().getTime(Arrays.asList(24, 3, 5, 9, 7)));
        } finally {
            EventBus.getDefault().unregister(this);
            AppHost.stopLogin();
            p.stop();
        }
    }

    @Test
    public void playbackFramesSurviveSplitAndJoinedPackets() throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        // A loopback server on a free port that accepts the single connection the activity makes.
        try (ServerSocket server = new ServerSocket(0, 1, local)) {
            Devices file = new Devices();
            file.startTime = "2024-03-05 09:00:00";
            file.stopTime = "2024-03-05 09:15:00";
            VideoPLayActivity video = Robolectric.buildActivity(VideoPLayActivity.class, new Intent()
                    .putExtra("ip", local.getHostAddress()).putExtra("port", server.getLocalPort()).putExtra("channelIndex", 1)
                    .putExtra("devicesId", "80001").putExtra("devicesList", new ArrayList<>(Collections.singletonList(file)))).setup().get();
            PlaybackTest.surface(video);
            List<byte[]> got = Collections.synchronizedList(new ArrayList<>());
            // Listens on the same connection info as the activity, so each frame body it reads is
            // added to got.
            OkSocket.open(new ConnectionInfo(local.getHostAddress(), server.getLocalPort())).registerReceiver(new SocketActionAdapter() {
                @Override
                public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                    got.add(data.getBodyBytes());
                }
            });
            // Frames of 40, 160 and 3000 data bytes, so the last one spans several reads.
            byte[][] frames = {frame(98, 40), frame(6, 160), frame(98, 3000)};
            byte[] head = new byte[12];
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    // Reads the activity's 12-byte request header, then as many body bytes as the
                    // length at offset 4, before sending anything.
                    in.readFully(head);
                    in.readFully(new byte[ByteBuffer.wrap(head, 4, 4).getInt()]);
                    OutputStream out = s.getOutputStream();
                    // One write holds two whole packets and the first 7 bytes of the third. The
                    // third header is cut inside its 12 bytes.
                    out.write(Utils.byteMerger(Utils.byteMerger(packet(frames[0]), packet(frames[1])), Arrays.copyOf(packet(frames[2]), 7)));
                    out.flush();
                    // The rest of the third packet goes in 1000-byte pieces 30 ms apart. Each
                    // piece ends at the packet's end, never past it.
                    for (int at = 7, end = frames[2].length + 12; at < end; at += 1000) { // the rest in pieces
                        Thread.sleep(30);
                        out.write(Arrays.copyOfRange(packet(frames[2]), at, Math.min(at + 1000, end)));
                        out.flush();
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            peer.start();
            assertTrue(PlaybackTest.play(() -> got.size() == 3));
            // The request the activity sent uses the same id as the frames it gets back.
            assertEquals(30003, ByteBuffer.wrap(head).getInt());
            // Each body must match its frame byte for byte and in order, so no split or join may
            // lose or shift data.
            for (int i = 0; i < 3; i++) assertArrayEquals(frames[i], got.get(i));
            assertNotNull(video.mFrameRender);
            peer.join();
        }
    }

    @Test
    public void sharedSoundPlayerPlaysAgainAfterAClose() {
        AtomicLong pcm = new AtomicLong();
        // Adds up the PCM bytes that reach any AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.addAndGet(data.length));
        AudioTrackPlay.getInstance().playAudio(new byte[160], 65543); // G.711 A-law, as playback sends it
        AudioTrackPlay.getInstance().close(); // as live video does when its sound goes off
        AudioTrackPlay.getInstance().playAudio(new byte[160], 65543);
        // 160 A-law bytes decode to 160 16-bit samples, which is 320 bytes. Two plays give 640, so
        // the play after close() still produces sound.
        assertEquals(2 * 320, pcm.get());
    }

    @Test
    public void screenClosedOtherwiseThanByBackStopsItsHeartbeat() {
        Devices file = new Devices();
        file.startTime = "2024-03-05 08:30:00";
        file.stopTime = "2024-03-05 08:45:00";
        Bundle extras = new Bundle();
        extras.putSerializable("devicesList", new ArrayList<>(Collections.singletonList(file)));
        // Built with no ip or port. setup() alone is enough to queue message 0 on timeOs.
        ActivityController<VideoPLayActivity> c = Robolectric.buildActivity(VideoPLayActivity.class, new Intent().putExtras(extras)).setup();
        assertTrue(c.get().timeOs.hasMessages(0));
        c.pause().stop().destroy();
        // Tearing the screen down without a back press must still remove the queued message.
        assertFalse(c.get().timeOs.hasMessages(0));
    }

    @Test
    public void seekAddsTheTimelineSecondsToTheFileStart() {
        // A start 30 s before midnight, so the seek times cross into the next day.
        long start = Utils.getTimeInt("2024-03-05 23:59:30");
        // 15 minutes later on the next day is 900 s.
        assertEquals(900, Utils.getTimeInt("2024-03-06 00:14:30") - start);
        // 120 s after the start is 00:01:30 the next day.
        assertEquals("2024-03-06 00:01:30", Utils.getYHMHMS(start + 120));
        // A time with no date parses to 0.
        assertEquals(0, Utils.getTimeInt("23:59:30"));
        // 3723999 ms is 3723 s, which is 1 h 2 min 3 s. The leftover 999 ms is dropped.
        assertEquals("01:02:03", Utils.getDurationFormat(3723999));
    }

    private static List<Integer> concat(List<Integer> day, Integer... time) {
        List<Integer> all = new ArrayList<>(day);
        all.addAll(Arrays.asList(time));
        return all;
    }

    private static byte[] frame(int type, int size) {
        byte[] data = new byte[size];
        // Byte i is i * 7 + type, truncated to a byte, so frames of different types differ and any
        // shifted byte is caught.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 7 + type);
        return TLMediaServer.TlcsMediaBytesResponse.newBuilder().setNType(type).setStreamData(ByteString.copyFrom(data)).build().toByteArray();
    }

    private static byte[] packet(byte[] body) {
        // A 12-byte header with id 30003 and the body length, as the activity's request also uses.
        return Utils.byteMerger(ByteBuffer.allocate(12).putInt(30003).putInt(body.length).array(), body);
    }
}
