package io.microshow.rxffmpeg;

import java.util.ArrayList;

/**
 * Stands in for RxFFmpeg's command builder (io.microshow:RxFFmpeg, not served): the argument list
 * of one ffmpeg run, starting with the program and -y (overwrite, as an app can't answer a prompt).
 */
public class RxFFmpegCommandList extends ArrayList<String> {

    public RxFFmpegCommandList() {
        add("ffmpeg");
        add("-y");
    }

    public RxFFmpegCommandList append(String s) {
        add(s);
        return this;
    }

    /** Without log, ffmpeg prints errors only. */
    public String[] build(boolean isLog) {
        if (!isLog) {
            addAll(1, java.util.Arrays.asList("-loglevel", "error"));
        }
        return toArray(new String[0]);
    }
}
