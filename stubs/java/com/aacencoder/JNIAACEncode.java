// Working replacement, written from the app's calls, of the JNI AAC encoder: encodes a raw G.711 / G.726 file
// to an ADTS .aac file with the system's ffmpeg.
package com.aacencoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JNIAACEncode {
    private static int audioType, sampleRate = 8000, channels = 1, codeBits = 4;

    /**
     * @param type          0 G.711 u-law, 1 G.711 A-law, 3 G.726
     * @param bitsPerSample bits of the PCM between decoder and encoder (16)
     * @param g726Bits      bits per G.726 code word
     */
    public static void init(int type, int sampleRate, int channels, int bitsPerSample, int g726Bits) {
        audioType = type;
        JNIAACEncode.sampleRate = sampleRate;
        JNIAACEncode.channels = channels;
        codeBits = g726Bits;
    }

    /** Returns 0 when the AAC file was written. */
    public static int encode(String inPath, String outPath) {
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-f"));
        if (audioType == 3) {
            args.addAll(Arrays.asList("g726", "-code_size", String.valueOf(codeBits)));
        } else {
            args.add(audioType == 1 ? "alaw" : "mulaw");
        }
        args.addAll(Arrays.asList("-ar", String.valueOf(sampleRate), "-ac", String.valueOf(channels),
                "-i", inPath, "-c:a", "aac", "-f", "adts", outPath));
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            process.getOutputStream().close();
            byte[] drain = new byte[4096];
            while (process.getInputStream().read(drain) != -1) {
                // ffmpeg's log is not used
            }
            return process.waitFor() == 0 ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
