package io.microshow.rxffmpeg;

import java.io.InputStream;

/**
 * Stands in for RxFFmpeg's runner, whose FFmpeg is a native library the JVM can't load: each
 * command runs Debian's ffmpeg program with the same arguments.
 */
public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private volatile Process process;

    public interface IFFmpegListener {
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** Runs the command (its first element names the program) and returns ffmpeg's exit code. */
    public int runCommand(String[] command, IFFmpegListener listener) {
        // The listener is ignored; RxFFmpeg reports progress, finish and errors to it.
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            try (InputStream out = process.getInputStream()) {
                out.transferTo(System.out);
            }
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Ends the command that is running, if any. */
    public void exit() {
        Process p = process;
        if (p != null) p.destroy();
    }
}
