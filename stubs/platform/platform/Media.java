// Plain stand-in, part of Platform: the media port (30000 live, 30003 playback -> TlcsMediaBytesResponse frames:
// nType 98 H.264 access units of clip.h264, 6 G.711 A-law; 30005 stops, 30006 heartbeat), the sound port and the
// 176-byte request form on the session port (type 0 at 96: the sound address; type 5: intercom). Sound goes as an
// 8-byte first header, then frames of a 23-byte header (type 0x17 A-law, body length at 11..14) and a body of a
// 4-byte frame header and the samples: a tone computed per channel.
package platform;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import SystemDep.TLMediaServer;

import com.google.protobuf.ByteString;

class Media {
    static final int FPS = 15, RATE = 8000;
    /** The access units of clip.h264 (SPS, PPS and IDR together), start codes kept. */
    static final List<byte[]> FRAMES = frames();
    final AtomicLong voiceBytes = new AtomicLong();
    private final Platform p;

    Media(Platform p) {
        this.p = p;
    }

    /** Media port: one stream at a time per connection, replaced by a new request, ended by 30005. */
    void media(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        Thread stream = null;
        while (true) {
            byte[] head = new byte[12];
            in.readFully(head);
            ByteBuffer h = ByteBuffer.wrap(head);
            int code = h.getInt(), length = h.getInt();
            byte[] body = code == 30005 || code == 30006 ? new byte[0] : new byte[length]; // header-only, length says 12
            in.readFully(body);
            p.record(String.valueOf(code), body);
            if (stream != null && (code == 30000 || code == 30003 || code == 30005)) stream.interrupt();
            if (code == 30000) {
                TLMediaServer.TlcsRealtimePreviewRequest ask = TLMediaServer.TlcsRealtimePreviewRequest.parseFrom(body);
                if (!known(ask.getStrDeviceID(), ask.getNChn())) return;
                stream = stream(s, code, ask.getNChn(), false, Long.MAX_VALUE);
            } else if (code == 30003) {
                TLMediaServer.TlcsPlayBackRequest ask = TLMediaServer.TlcsPlayBackRequest.parseFrom(body);
                if (!known(ask.getStrDeviceID(), ask.getNChn())) return;
                long seconds = Long.MAX_VALUE;
                try {
                    SimpleDateFormat f = new SimpleDateFormat(Platform.TIME);
                    seconds = (f.parse(ask.getStrEndTime()).getTime() - f.parse(ask.getStrStartTime()).getTime()) / 1000;
                } catch (java.text.ParseException e) {
                    // no end: stream until stopped
                }
                stream = stream(s, code, ask.getNChn(), true, seconds);
            }
        }
    }

    private boolean known(String id, int channel) {
        return p.vehicle(id) != null && channel >= 0 && channel < 4;
    }

    /** Frames in real time under the request's code: video, and with sound 1/FPS s of A-law after each. */
    private Thread stream(Socket s, int code, int channel, boolean sound, long seconds) {
        Thread t = new Thread(() -> {
            long samples = 0;
            for (long i = 0; i < seconds * FPS && !Thread.currentThread().isInterrupted(); i++) {
                boolean sent = Platform.send(s, code, frame(98, FRAMES.get((int) (i % FRAMES.size()))));
                if (sound) {
                    sent &= Platform.send(s, code, frame(6, tone(channel, samples, RATE / FPS)));
                    samples += RATE / FPS;
                }
                if (!sent || !sleep(1000 / FPS)) return;
            }
        }, "platform-media");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static TLMediaServer.TlcsMediaBytesResponse frame(int type, byte[] data) {
        return TLMediaServer.TlcsMediaBytesResponse.newBuilder().setNType(type).setStreamData(ByteString.copyFrom(data)).build();
    }

    /** Sound port: after the 176-byte request, sound of the asked channel until the client closes. */
    void sound(Socket s) throws Exception {
        byte[] request = new byte[176];
        new DataInputStream(s.getInputStream()).readFully(request);
        p.record("sound", request);
        sendSound(s, request[98]);
    }

    /** The 176-byte form on the session port: type 0 asks where the sound is, type 5 opens the intercom. */
    void oldForm(Socket s, byte[] request, DataInputStream in) throws Exception {
        if (request[96] == 0) {
            p.record("sound address", request);
            ByteBuffer reply = ByteBuffer.allocate(16).putInt(33333).putInt(p.ids.incrementAndGet())
                    .put(InetAddress.getByName(p.host).getAddress()).putShort((short) Platform.SOUND_PORT);
            s.getOutputStream().write(reply.array());
            s.getOutputStream().flush();
            while (in.read() >= 0) {
                // until the client closes
            }
        } else if (request[96] == 5) {
            p.record("voice", request);
            Thread talk = new Thread(() -> sendSound(s, request[98]), "platform-voice");
            talk.setDaemon(true);
            talk.start();
            byte[] head = new byte[23];
            while (true) {
                in.readFully(head);
                byte[] body = new byte[ByteBuffer.wrap(head, 11, 4).getInt()];
                in.readFully(body);
                voiceBytes.addAndGet(body.length - 4);
            }
        }
    }

    private void sendSound(Socket s, int channel) {
        try {
            OutputStream out = s.getOutputStream();
            synchronized (s) {
                out.write(new byte[8]);
            }
            for (long samples = 0; sleep(40); samples += 320) {
                ByteBuffer frame = ByteBuffer.allocate(23 + 4 + 320);
                frame.put(0, (byte) 0x17).putInt(11, 4 + 320).put(24, (byte) 1).put(25, (byte) 160);
                frame.position(27);
                frame.put(tone(channel, samples, 320));
                synchronized (s) {
                    out.write(frame.array());
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the client closed
        }
    }

    /** count A-law samples of a tone of 400 Hz + 100 Hz per channel, from sample first on. */
    static byte[] tone(int channel, long first, int count) {
        byte[] a = new byte[count];
        for (int i = 0; i < count; i++) {
            a[i] = alaw((int) (8000 * Math.sin(2 * Math.PI * (400 + 100 * channel) * (first + i) / RATE)));
        }
        return a;
    }

    /** G.711 A-law of a 16-bit sample. */
    static byte alaw(int pcm) {
        int mask = 0xD5;
        pcm >>= 3;
        if (pcm < 0) {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int seg = 0;
        while (seg < 8 && pcm > (0x20 << seg) - 1) seg++;
        if (seg == 8) return (byte) (0x7F ^ mask);
        return (byte) (((seg << 4) | ((seg < 2 ? pcm >> 1 : pcm >> seg) & 0xF)) ^ mask);
    }

    private static boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** Splits clip.h264 at its start codes and joins NAL units up to each picture (type 1 or 5). */
    private static List<byte[]> frames() {
        try (InputStream in = Media.class.getResourceAsStream("clip.h264")) {
            byte[] b = in.readAllBytes();
            List<Integer> starts = new ArrayList<>();
            for (int i = 2; i + 1 < b.length; i++) {
                if (b[i] == 1 && b[i - 1] == 0 && b[i - 2] == 0) starts.add(i > 2 && b[i - 3] == 0 ? i - 3 : i - 2);
            }
            starts.add(b.length);
            List<byte[]> frames = new ArrayList<>();
            ByteArrayOutputStream unit = new ByteArrayOutputStream();
            for (int k = 0; k + 1 < starts.size(); k++) {
                int at = starts.get(k), type = b[at + (b[at + 2] == 1 ? 3 : 4)] & 0x1F;
                unit.write(b, at, starts.get(k + 1) - at);
                if (type == 1 || type == 5) {
                    frames.add(unit.toByteArray());
                    unit.reset();
                }
            }
            return frames;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
