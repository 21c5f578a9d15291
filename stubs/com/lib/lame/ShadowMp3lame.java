package com.lib.lame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for libmp3lame, the native library Mp3lame loads, which the JVM can't load: under
 * Robolectric (robolectric.properties names this shadow) Mp3lame's native methods come here, and
 * Debian's lame program encodes: PCM goes to its input, and its MP3 output is handed out in order
 * as encode and flush fill the caller's buffer.
 */
@Implements(Mp3lame.class)
public class ShadowMp3lame {

    private Process lame;
    private int channels;
    private Thread reader;
    private final ByteArrayOutputStream encoded = new ByteArrayOutputStream();

    @Implementation
    protected void lameInit(int channelCount, int inSampleRate, int outSampleRate, int outBitRate,
                            int outMode, int quality) throws Exception {
        channels = channelCount;
        lame = new ProcessBuilder("lame", "--quiet", "-r", "--signed", "--little-endian",
                "--bitwidth", "16", "-s", String.valueOf(inSampleRate / 1000f),
                "--resample", String.valueOf(outSampleRate / 1000f),
                channelCount == 1 ? "-mm" : outMode == 3 ? "-a" : "-m" + "sjdm".charAt(outMode),
                "-b", String.valueOf(outBitRate), "-q", String.valueOf(quality), "-", "-")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        InputStream out = lame.getInputStream();
        reader = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                for (int n; (n = out.read(b)) > 0; ) {
                    synchronized (encoded) {
                        encoded.write(b, 0, n);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        reader.start();
    }

    @Implementation
    protected int lameEncode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * 2 * channels];
        for (int i = 0, j = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short s = c == 0 ? bufferLeft[i] : bufferRight[i];
                pcm[j++] = (byte) s;
                pcm[j++] = (byte) (s >> 8);
            }
        }
        try {
            OutputStream in = lame.getOutputStream();
            in.write(pcm);
            in.flush();
        } catch (Exception e) {
            return -1;
        }
        return take(mp3buf);
    }

    @Implementation
    protected int lameFlush(byte[] mp3buf) throws Exception {
        lame.getOutputStream().close();
        reader.join();
        lame.waitFor();
        return take(mp3buf);
    }

    @Implementation
    protected void lameClose() {
        if (lame != null) lame.destroy();
    }

    private int take(byte[] mp3buf) {
        synchronized (encoded) {
            byte[] all = encoded.toByteArray();
            // When mp3buf is too small, the rest of the output stays queued for a later encode or
            // flush call, whereas libmp3lame returns -1 for a buffer that is too small.
            int n = Math.min(all.length, mp3buf.length);
            System.arraycopy(all, 0, mp3buf, 0, n);
            encoded.reset();
            encoded.write(all, n, all.length - n);
            return n;
        }
    }
}
