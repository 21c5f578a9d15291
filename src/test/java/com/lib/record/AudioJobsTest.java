/*
 * Exercises the record library's audio jobs on real files. ffmpeg and ffprobe run as child
 * processes to make test tones and measure durations, while Robolectric's shadow AudioRecord and
 * MediaPlayer serve as the microphone and the player. The recording tests feed a fixed sample
 * array through the shadow microphone and wait until every sample is read before stopping. They
 * then check the PCM size and the MP3 length. Other tests cover peak amplitude, player state and
 * progress under the main looper, waveform loudness, the seek bar drag, speed change, and FFmpeg
 * cutting.
 */
package com.lib.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioFormat;
import android.view.MotionEvent;

import com.lib.record.player.AudioPlayer;
import com.lib.record.recorder.AudioRecorder;
import com.lib.record.ui.widget.WaveformSeekBar;
import com.lib.soundtouch.SoundTouch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.media.WaveformLoader;
import kotlin.Unit;
import media.ffmpeg.FFmpegRunner;

/** Recording, playback, waveform, speed and FFmpeg edits, with Debian's lame, soundstretch and ffmpeg behind the stubs. */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs a command with stderr merged into stdout, so any failure output becomes the assertion
     * message. Each argument goes through String.valueOf, so Files and numbers can be passed
     * directly, and the trimmed output is returned.
     */
    static String run(Object... cmd) throws Exception {
        String[] args = Arrays.stream(cmd).map(String::valueOf).toArray(String[]::new);
        Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /**
     * ffprobe prints only the container duration in seconds, such as 1.5 for the recordings below.
     */
    static double seconds(File audio) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", audio));
    }

    /**
     * Writes a 440 Hz sine of the given length, with the volume expression evaluated per frame so
     * loudness can change over time.
     */
    private File tone(String name, double seconds, String volume) throws Exception {
        File file = new File(tmp.getRoot(), name);
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-af", "volume='" + volume + "':eval=frame", file);
        return file;
    }

    /** The shadow microphone hands out these samples once; the count read so far is returned. */
    private static AtomicInteger feedMicrophone(short[] samples) {
        // Shared count of samples handed out, which the test thread polls to know when the
        // recorder has read everything.
        AtomicInteger fed = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Copies at most what is left. With 24000 samples and reads of 1024, the last read
                // returns 448, and every later read returns 0.
                int n = Math.min(size, samples.length - fed.get());
                System.arraycopy(samples, fed.get(), data, offset, n);
                fed.addAndGet(n);
                return n;
            }
        });
        return fed;
    }

    @Test
    public void recordingOfPcmSamplesEndsAsMp3OfTheRightLength() throws Exception {
        // 16000 samples a second × 1.5 s gives 24000 mono samples. The sine's amplitude of 8000
        // stays well inside the short range.
        short[] samples = new short[16000 * 3 / 2];
        for (int i = 0; i < samples.length; i++) samples[i] = (short) (8000 * Math.sin(i * 0.17));
        AtomicInteger fed = feedMicrophone(samples);
        AudioRecorder recorder = AudioRecorder.Companion.getInstance();
        File pcm = new File(tmp.getRoot(), "rec/take.pcm");
        assertTrue(recorder.prepare(pcm.getPath(), 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        recorder.start();
        assertTrue(recorder.isRecording());
        while (fed.get() < samples.length) Thread.sleep(10);
        recorder.stop();

        assertFalse(recorder.isActive());
        // only the samples read go to the PCM file, which the recognizer reads back
        assertEquals(samples.length * 2, pcm.length());
        File mp3 = new File(recorder.getMp3FilePath());
        // The MP3 takes the PCM file's base name with an .mp3 extension.
        assertEquals("take.mp3", mp3.getName());
        assertTrue(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,sample_rate",
                "-of", "csv=p=0", mp3).startsWith("mp3,16000"));
        // The tolerance of 0.15 s allows for encoder padding at the ends of the MP3.
        assertEquals(1.5, seconds(mp3), 0.15);
    }

    @Test
    public void stereoRecordingKeepsItsLength() throws Exception {
        // 1.5 s of 16 kHz stereo: left and right samples interleaved
        short[] samples = new short[16000 * 3];
        // i / 2 is integer division, so each left and right pair gets the same value. The 48000
        // interleaved shorts make 24000 frames, which is still 1.5 s at 16 kHz.
        for (int i = 0; i < samples.length; i++) samples[i] = (short) (8000 * Math.sin(i / 2 * 0.17));
        AtomicInteger fed = feedMicrophone(samples);
        AudioRecorder recorder = AudioRecorder.Companion.getInstance();
        File pcm = new File(tmp.getRoot(), "rec/stereo.pcm");
        assertTrue(recorder.prepare(pcm.getPath(), 16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT));
        recorder.start();
        while (fed.get() < samples.length) Thread.sleep(10);
        recorder.stop();

        // Read as mono, 48000 samples would last 3 s, so a 1.5 s MP3 shows the channel count was
        // honoured.
        assertEquals(1.5, seconds(new File(recorder.getMp3FilePath())), 0.15);
    }

    @Test
    public void liveAmplitudeIsTheLargestOfTheSamplesRead() {
        short[] buffer = {100, -300, Short.MIN_VALUE, 5};
        // Only the first len samples count. With 2, the peak is |-300| = 300, and the
        // Short.MIN_VALUE at index 2 is ignored.
        assertEquals(300, AudioRecorder.Companion.getInstance().computeMaxAmplitude(buffer, 2));
        // With 4, the peak is 32768, the absolute value of -32768, which does not fit in a short.
        assertEquals(32768, AudioRecorder.Companion.getInstance().computeMaxAmplitude(buffer, 4));
    }

    @Test
    public void playerPlaysSeeksPausesAndReportsProgress() {
        String path = "/sdcard/take.mp3";
        // Registers a 4000 ms clip for this path so prepare succeeds without a real file. The
        // missing path at the end has no entry, so its prepare fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        AudioPlayer player = new AudioPlayer();
        List<Integer> positions = new ArrayList<>();
        long[] finished = {0};
        player.setPositionChangedListener((position, total) -> positions.add(position));
        player.setPlayFinishedListener(total -> finished[0] = total);
        assertTrue(player.prepare(path));

        player.play();
        // Idling the main looper for 1 s runs the player's progress posts, and more than ten
        // updates must arrive in that time.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(player.isPlaying());
        assertTrue(positions.size() > 10);
        // seekTo takes a percentage: 50 of a 4000 ms clip is 2000 ms.
        player.seekTo(50f);
        ShadowLooper.idleMainLooper();
        assertEquals(2000, player.currentPosition());
        player.pause();
        // Records the update count at pause so the next second of idle time can prove that no more
        // updates arrive.
        int paused = positions.size();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(player.isPlaying());
        assertEquals(paused, positions.size());

        player.play();
        // Three seconds of idle time cover the remaining 2000 ms. The finish listener therefore
        // gets the total, and the last progress update is the full 4000.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(4000, finished[0]);
        assertEquals(4000, (int) positions.get(positions.size() - 1));
        assertFalse(player.prepare("/sdcard/missing.mp3"));
    }

    @Test
    public void waveformOfAToneFollowsItsLoudness() throws Exception {
        // Volume is 1 for the first second, 0 for the second and 0.25 for the third.
        File wav = tone("tone.wav", 3, "if(lt(t,1),1,if(lt(t,2),0,0.25))");
        int[][] got = new int[1][];
        WaveformLoader.loadFromPath(context, wav.getPath(), amplitudes -> {
            got[0] = amplitudes;
            return Unit.INSTANCE;
        });
        // Splits the amplitudes into three equal parts, one per second. Two entries are dropped at
        // each edge so the volume steps do not blur the means.
        int n = got[0].length / 3;
        double loud = mean(got[0], 2, n - 2), silent = mean(got[0], n + 2, 2 * n - 2), soft = mean(got[0], 2 * n + 2, 3 * n - 2);
        assertTrue(loud > 1000);
        assertTrue(silent < loud / 100);
        // The third second plays at a quarter of the volume, so its mean should be about 0.25 of
        // the first, within 0.03.
        assertEquals(0.25, soft / loud, 0.03);

        WaveformLoader.loadFromPath(context, new File(tmp.getRoot(), "none.mp3").getPath(), amplitudes -> {
            got[0] = amplitudes;
            return Unit.INSTANCE;
        });
        // A missing file still calls back, with an empty array rather than null.
        assertArrayEquals(new int[0], got[0]);
    }

    private static double mean(int[] values, int from, int to) {
        // Mean of values from index from up to, but not including, to; an empty range gives 0.
        return Arrays.stream(values, from, to).average().orElse(0);
    }

    @Test
    public void waveformSeekBarSeeksWhenTheDragEnds() {
        WaveformSeekBar bar = new WaveformSeekBar(context);
        // A width of 200 px maps touch x to progress, so x = 100 gives 50.
        bar.layout(0, 0, 200, 50);
        List<String> events = new ArrayList<>();
        bar.setOnProgressChangedListener((b, progress, fromUser) -> events.add(progress + " " + fromUser));
        bar.setProgress(10f);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 10, 0));
        // A programmatic setProgress during a drag is not reported. Only the setProgress(10)
        // before touching and the drag's end at 50 reach the listener.
        bar.setProgress(20f);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals(Arrays.asList("10.0 false", "50.0 true"), events);
    }

    @Test
    public void doubleSpeedHalvesTheDuration() throws Exception {
        File wav = tone("speech.wav", 2, "1");
        File out = new File(tmp.getRoot(), "fast.wav");
        SoundTouch soundTouch = new SoundTouch();
        // Speed 2 plays twice as fast, so the 2 s tone should come out at about 1 s.
        soundTouch.adjustSpeed(2f);
        assertEquals(0, soundTouch.transformFile(wav.getPath(), out.getPath()));
        assertEquals(1.0, seconds(out), 0.05);
        soundTouch.release();
        // After release, transformFile returns -1.
        assertEquals(-1, soundTouch.transformFile(wav.getPath(), out.getPath()));
    }

    @Test
    public void ffmpegCutGivesTheRequestedLength() throws Exception {
        File mp3 = new File(tmp.getRoot(), "song.mp3");
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=5", mp3);
        File cut = new File(tmp.getRoot(), "cut.mp3");
        // Cuts from 1000 ms to 3000 ms, so 2 s of audio is expected.
        assertEquals(0, FFmpegRunner.Companion.cutAudio(mp3.getPath(), cut.getPath(), 1000, 3000));
        assertEquals(2.0, seconds(cut), 0.1);
        // nothing to change: no command runs
        File same = new File(tmp.getRoot(), "same.mp3");
        assertEquals(-1, FFmpegRunner.Companion.convertAudio(mp3.getPath(), same.getPath(), 0, 0));
        assertFalse(same.exists());
    }
}
