/*
 * Drives speech recognition end to end. espeak-ng speaks two sentences into a WAV file, and ffmpeg
 * turns that file into 16 kHz mono signed 16-bit little-endian PCM. The SDK then pulls this PCM
 * through the callback's onNuiNeedAudioData until the stream is drained. The callback collects
 * audio state changes and sentence-end results into copy-on-write lists, because the SDK may call
 * it from other threads while the test thread polls them. A second test checks payload parsing and
 * sentence joining without any audio.
 */
package com.lib.nui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lib.nui.constant.NuiAudioState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import asr.AsrResultData;
import asr.AsrResultsKt;
import asr.InitOptions;
import asr.NuiTextInfo;

/** Recognition through NuiDialogSDK; the NUI stand-in hands the audio to Debian's pocketsphinx. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void spokenClipComesBackAsSentences() throws Exception {
        File wav = new File(tmp.getRoot(), "clip.wav");
        // waitFor returns the exit code, and anything but 0 fails here before recognition starts.
        assertEquals(0, new ProcessBuilder("espeak-ng", "-s", "130", "-w", wav.getPath(),
                "hello world. open the door.").start().waitFor());
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", wav.getPath(), "-ar", "16000",
                "-ac", "1", "-f", "s16le", "-").start();
        // readAllBytes blocks until ffmpeg closes its output, so the whole clip is in memory
        // before the SDK asks for audio.
        ByteArrayInputStream audio = new ByteArrayInputStream(ffmpeg.getInputStream().readAllBytes());
        List<Integer> states = new CopyOnWriteArrayList<>();
        List<AsrResultData> sentences = new CopyOnWriteArrayList<>();
        NuiCallback callback = new NuiCallback() {
            public void onNuiAudioStateChanged(int state) {
                states.add(state);
            }

            public void onNuiEventCallback(String event, int resultCode, AsrResultData result) {
                if (event.equals("EVENT_SENTENCE_END")) sentences.add(result);
            }

            public int onNuiNeedAudioData(byte[] buffer, int len) {
                // ByteArrayInputStream.read may hand back fewer bytes than len, and it returns -1
                // once the clip is used up.
                return audio.read(buffer, 0, len);
            }

            public void onNuiAudioRMSChanged(float rms) {
            }

            public void onNuiVprEventCallback(String event) {
            }
        };
        NuiDialogSDK sdk = NuiDialogSDK.Companion.getInstance();
        assertTrue(sdk.initialize(RuntimeEnvironment.getApplication(), new InitOptions(), callback));
        assertTrue(sdk.startRecognition());
        while (audio.available() > 0) Thread.sleep(20);
        assertTrue(sdk.pause());
        // Waits up to 1500 × 20 ms = 30 s for at least one sentence and for both the OPEN and
        // CLOSE states, and stops early once both hold.
        for (int i = 0; i < 1500 && (sentences.isEmpty() || states.size() < 2); i++) Thread.sleep(20);

        assertEquals(Arrays.asList(NuiAudioState.OPEN, NuiAudioState.CLOSE), states);
        assertFalse(sentences.isEmpty());
        NuiTextInfo first = sentences.get(0).parsePayload();
        assertEquals(1, first.getIndex());
        assertFalse(first.getResultText().trim().isEmpty());
        // A finished sentence must carry a time later than its begin time.
        assertTrue(first.getTime() > first.getBeginTimeMs());
        assertTrue(sdk.release());
        // Once released, the singleton refuses to start, so initialize has to come before
        // startRecognition.
        assertFalse(sdk.startRecognition());
    }

    @Test
    public void payloadAndSentencesJoin() {
        // JSON without a payload and a null string both parse to null rather than throwing.
        assertNull(new AsrResultData(false, 0, "{\"header\":{}}").parsePayload());
        assertNull(new AsrResultData(false, 0, null).parsePayload());
        NuiTextInfo info = new AsrResultData(true, 0,
                "{\"payload\":{\"index\":2,\"result\":\"hello \",\"begin_time\":1200}}").parsePayload();
        assertEquals(1200, info.getBeginTimeMs());
        // A payload with no time field gives 0 for getTime.
        assertEquals(0, info.getTime());
        List<NuiTextInfo> list = Arrays.asList(info, new NuiTextInfo(3, 0, "world", 2000, null));
        // The expected "hello world" comes from the texts "hello " and "world", and a null list
        // joins to the empty string.
        assertEquals("hello world", AsrResultsKt.joinSentences(list));
        assertEquals("", AsrResultsKt.joinSentences(null));
    }
}
