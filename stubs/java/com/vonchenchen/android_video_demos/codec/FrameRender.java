// Plain stand-in for the hardware H.264/H.265 decoder and renderer: it takes the frames it is given (counts
// them, keeps the last one) and decodes nothing; a screenshot is a one-colour JPEG of the video size.
package com.vonchenchen.android_video_demos.codec;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Surface;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class FrameRender {
    // The size the app configures its own decoder with (VIDEO_WIDTH x VIDEO_HEIGHT).
    private static final int WIDTH = 928, HEIGHT = 576;

    private final Surface surface;
    private final int mode;
    private long frames;
    private byte[] lastFrame;
    private boolean released;

    /** @param mode 1 H.264, 2 H.265 */
    public FrameRender(Surface surface, int mode) {
        this.surface = surface;
        this.mode = mode;
    }

    public synchronized void decodeStream(byte[] data, int length) {
        if (released || data == null || length <= 0) return;
        frames++;
        lastFrame = new byte[length];
        System.arraycopy(data, 0, lastFrame, 0, length);
    }

    /**
     * Writes the picture of the given frame (the last one received when none is given) to path as a JPEG.
     * Returns 0 when written, -1 when there is no frame or the file cannot be written.
     */
    public synchronized int decode_image(byte[] data, int length, String path) {
        boolean given = data != null && length > 0;
        if (!given && (frames == 0 || lastFrame == null)) return -1;
        Bitmap picture = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        try (OutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            picture.recycle();
        }
    }

    public synchronized void release() {
        released = true;
        lastFrame = null;
    }
}
