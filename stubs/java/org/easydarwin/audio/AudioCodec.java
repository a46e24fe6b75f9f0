// Working replacement, written from the app's calls, of EasyDarwin's AudioCodec: G.711 A-law (0x10007) and
// u-law (0x10006) to 16-bit little-endian PCM by the ITU-T G.711 expansion. Other codecs (G.726, 0x1100B) are
// not decoded: create returns 0 for them and decode yields no PCM.
package org.easydarwin.audio;

import java.util.HashMap;
import java.util.Map;

public class AudioCodec {
    private static final int G711U = 0x10006;
    private static final int G711A = 0x10007;
    private static final short[] ALAW = new short[256];
    private static final short[] ULAW = new short[256];
    private static int nextHandle = 1;

    static {
        for (int i = 0; i < 256; i++) {
            int a = i ^ 0x55;
            int t = (a & 0x0f) << 4;
            int seg = (a & 0x70) >> 4;
            if (seg == 0) {
                t += 8;
            } else {
                t = (t + 0x108) << (seg - 1);
            }
            ALAW[i] = (short) ((a & 0x80) != 0 ? t : -t);

            int u = ~i & 0xff;
            int v = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
            ULAW[i] = (short) ((u & 0x80) != 0 ? 0x84 - v : v - 0x84);
        }
    }

    private final Map<Integer, Integer> codecs = new HashMap<>();

    /** Returns a handle for decode, or 0 when the codec is not supported. */
    public int create(int codec, int sampleRate, int channels, int bitRate) {
        if (codec != G711A && codec != G711U) return 0;
        synchronized (AudioCodec.class) {
            int handle = nextHandle++;
            codecs.put(handle, codec);
            return handle;
        }
    }

    /** Writes the PCM into out (as much as fits) and its byte count into outLength[0]; returns 0, or -1 for an unknown handle. */
    public int decode(int handle, byte[] in, int offset, int length, byte[] out, int[] outLength) {
        Integer codec = codecs.get(handle);
        if (codec == null) {
            outLength[0] = 0;
            return -1;
        }
        short[] table = codec == G711A ? ALAW : ULAW;
        int samples = Math.min(length, out.length / 2);
        for (int i = 0; i < samples; i++) {
            short pcm = table[in[offset + i] & 0xff];
            out[2 * i] = (byte) pcm;
            out[2 * i + 1] = (byte) (pcm >> 8);
        }
        outLength[0] = samples * 2;
        return 0;
    }

    public void close(int handle) {
        codecs.remove(handle);
    }
}
