package com.lib.amplituda;

import android.content.Context;

import com.lib.amplituda.exceptions.AmplitudaException;
import com.lib.amplituda.exceptions.io.FileOpenException;
import com.lib.amplituda.exceptions.io.InvalidRawResourceException;
import com.lib.amplituda.exceptions.processing.DecodingException;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Amplituda library, whose FFmpeg decoder is a native library the JVM can't
 * load: Debian's ffmpeg decodes the input (file, path or URL) to 16-bit mono PCM, and each frame of
 * FRAME samples gives one amplitude, the frame's RMS in sample units (0..32767).
 */
public class Amplituda {

    private static final int FRAME = 1024;

    private final Context context;

    public Amplituda(Context context) {
        this.context = context;
    }

    public AmplitudaProcessingOutput<Integer> processAudio(int rawRes) {
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            File file = File.createTempFile("amplituda", null, context.getCacheDir());
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            AmplitudaProcessingOutput<Integer> output = process(file.getPath());
            file.delete();
            return output;
        } catch (Exception e) {
            return new AmplitudaProcessingOutput<>(null, new InvalidRawResourceException());
        }
    }

    public AmplitudaProcessingOutput<File> processAudio(File file) {
        if (file == null || !file.isFile()) {
            return new AmplitudaProcessingOutput<>(null, new FileOpenException());
        }
        return process(file.getPath());
    }

    public AmplitudaProcessingOutput<String> processAudio(String pathOrUrl) {
        if (pathOrUrl == null || !pathOrUrl.contains("://") && !new File(pathOrUrl).isFile()) {
            return new AmplitudaProcessingOutput<>(null, new FileOpenException());
        }
        return process(pathOrUrl);
    }

    private <T> AmplitudaProcessingOutput<T> process(String input) {
        List<Integer> amplitudes = new ArrayList<>();
        AmplitudaException error = null;
        try {
            // Unlike the library, which decodes in process, this needs an ffmpeg executable on the
            // PATH; when none can be started, the output carries a DecodingException and no
            // amplitudes.
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "quiet", "-i", input,
                    "-f", "s16le", "-ac", "1", "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (InputStream in = ffmpeg.getInputStream()) {
                byte[] frame = new byte[FRAME * 2];
                int n;
                while ((n = in.readNBytes(frame, 0, frame.length)) > 1) {
                    double sum = 0;
                    for (int i = 0; i + 1 < n; i += 2) {
                        int sample = (short) ((frame[i] & 0xff) | (frame[i + 1] << 8));
                        sum += (double) sample * sample;
                    }
                    amplitudes.add((int) Math.round(Math.sqrt(sum / (n / 2))));
                }
            }
            if (ffmpeg.waitFor() != 0) error = new DecodingException();
        } catch (Exception e) {
            error = new DecodingException();
        }
        return new AmplitudaProcessingOutput<>(amplitudes, error);
    }
}
