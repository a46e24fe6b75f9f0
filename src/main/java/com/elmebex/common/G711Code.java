/*
 * Two static loops run the private per-sample converters over the first len entries. Encoding
 * finds the segment and keeps four mantissa bits; decoding rebuilds a value inside that step.
 */
package com.elmebex.common;

/**
 * G.711 A-law: 16-bit PCM samples to 8-bit codes and back (ITU-T G.711).
 */
public class G711Code {

    private static final short[] SEG_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

    private static byte linear2alaw(short pcm) {
        // Example: pcm 1000 gives val 125, segment 2, aval 0x2F, code 0xFA. Decoding 0xFA gives a
        // 0xAF, t 240 + 0x108 = 504, shifted once to 1008.
        int val = pcm >> 3;
        int mask;
        if (val >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            val = -val - 1;
        }
        int seg = 0;
        while (seg < 8 && val > SEG_END[seg]) {
            seg++;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        aval |= seg < 2 ? (val >> 1) & 0x0F : (val >> seg) & 0x0F;
        return (byte) (aval ^ mask);
    }

    private static short alaw2linear(byte code) {
        int a = (code & 0xFF) ^ 0x55;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else if (seg == 1) {
            t += 0x108;
        } else {
            t += 0x108;
            t <<= seg - 1;
        }
        // Positive samples were encoded with mask 0xD5, whose top bit survives the XOR with 0x55,
        // so a set bit 7 means positive.
        return (short) ((a & 0x80) != 0 ? t : -t);
    }

    /** Encodes len samples of pcm into code. */
    public static void G711aEncoder(short[] pcm, byte[] code, int len) {
        for (int i = 0; i < len; i++) {
            code[i] = linear2alaw(pcm[i]);
        }
    }

    /** Decodes len codes into pcm. */
    public static void G711aDecoder(short[] pcm, byte[] code, int len) {
        for (int i = 0; i < len; i++) {
            pcm[i] = alaw2linear(code[i]);
        }
    }
}
