package com.alibaba.idst.nui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Stands in for the NUI SDK's engine, a client of Alibaba Cloud's recognition service that can't
 * be had. startDialog pulls audio from the callback as the SDK does (16-bit mono PCM at the
 * sample_rate of setParams) and hands it to Debian's pocketsphinx (English model), through ffmpeg
 * to 16 kHz; each utterance it recognises comes back as EVENT_SENTENCE_END with the service's
 * payload JSON (index, time, result, begin_time, sentence_id). No recognizer gives EVENT_ASR_ERROR.
 */
public class NativeNui {

    private static final NativeNui INSTANCE = new NativeNui();

    private INativeNuiCallback callback;
    private int sampleRate = 16000;
    private volatile boolean talking;

    public static NativeNui GetInstance() {
        return INSTANCE;
    }

    public String GetVersion() {
        return "stand-in (pocketsphinx)";
    }

    public int initialize(INativeNuiCallback callback, String parameters, Constants.LogLevel level,
                          boolean saveLog) {
        this.callback = callback;
        return 0;
    }

    public int setParams(String params) {
        JsonElement rate = JsonParser.parseString(params).getAsJsonObject()
                .getAsJsonObject("nls_config").get("sample_rate");
        if (rate != null) sampleRate = rate.getAsInt();
        return 0;
    }

    public synchronized int startDialog(Constants.VadMode mode, String params) {
        INativeNuiCallback cb = callback;
        if (cb == null || talking) return -1;
        Process recognizer;
        try {
            recognizer = new ProcessBuilder("sh", "-c", "ffmpeg -v quiet -f s16le -ar " + sampleRate
                    + " -ac 1 -i - -ar 16000 -f s16le - | pocketsphinx_continuous -infile /dev/stdin"
                    + " -time yes -logfn /dev/null").start();
        } catch (Exception e) {
            cb.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, -1, 0, null, null);
            return -1;
        }
        talking = true;
        new Thread(() -> feed(cb, recognizer)).start();
        new Thread(() -> recognize(cb, recognizer)).start();
        return 0;
    }

    /** Stops pulling audio once what is ready has been read; the last sentences follow. */
    public int stopDialog() {
        talking = false;
        return 0;
    }

    public int release() {
        talking = false;
        callback = null;
        return 0;
    }

    private void feed(INativeNuiCallback cb, Process recognizer) {
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        byte[] buffer = new byte[sampleRate / 5];
        try (OutputStream out = recognizer.getOutputStream()) {
            while (true) {
                int n = cb.onNuiNeedAudioData(buffer, buffer.length);
                if (n > 0) out.write(buffer, 0, n);
                else if (!talking) break;
                else Thread.sleep(20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
    }

    /** pocketsphinx prints each utterance's text, then its words with times in seconds between <s> and </s>. */
    private void recognize(INativeNuiCallback cb, Process recognizer) {
        int index = 0;
        long begin = 0;
        String text = "";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(recognizer.getInputStream()))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] word = line.trim().split(" ");
                if (!line.matches("\\S+( [-0-9.e]+){3}")) {
                    text = line.trim();
                } else if (word[0].equals("<s>")) {
                    begin = Math.round(Double.parseDouble(word[1]) * 1000);
                } else if (word[0].equals("</s>") && !text.isEmpty()) {
                    JsonObject payload = new JsonObject();
                    payload.addProperty("index", ++index);
                    payload.addProperty("time", Math.round(Double.parseDouble(word[2]) * 1000));
                    payload.addProperty("result", text);
                    payload.addProperty("begin_time", begin);
                    payload.addProperty("sentence_id", String.valueOf(index));
                    JsonObject json = new JsonObject();
                    json.add("payload", payload);
                    AsrResult result = new AsrResult();
                    result.resultCode = 0;
                    result.asrResult = json.toString();
                    cb.onNuiEventCallback(Constants.NuiEvent.EVENT_SENTENCE_END, 0, 0, null, result);
                    text = "";
                }
            }
            if (recognizer.waitFor() == 0) return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        cb.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, -1, 0, null, null);
    }
}
