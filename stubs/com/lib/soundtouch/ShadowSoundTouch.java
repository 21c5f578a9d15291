package com.lib.soundtouch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libsoundtouch, the native library SoundTouch loads, which the JVM can't load:
 * under Robolectric (robolectric.properties names this shadow) SoundTouch's native methods come
 * here, and Debian's soundstretch (SoundTouch's own program) changes the WAV file. Tempo and speed
 * are ratios (1 = unchanged; speed is SoundTouch's rate, tempo and pitch together), pitch is in
 * semitones.
 */
@Implements(SoundTouch.class)
public class ShadowSoundTouch {

    private float tempo = 1f;
    private float speed = 1f;
    private float pitch = 0f;

    @Implementation
    protected long newInstance() {
        return 1L;
    }

    @Implementation
    protected void deleteInstance(long handle) {
    }

    @Implementation
    protected String getVersionString() {
        // Gives the fixed text "soundstretch" rather than the library's version number.
        return "soundstretch";
    }

    @Implementation
    protected void setTempo(long handle, float newTempo) {
        tempo = newTempo;
    }

    @Implementation
    protected void setSpeed(long handle, float newSpeed) {
        speed = newSpeed;
    }

    @Implementation
    protected void setPitchSemiTones(long handle, float newPitch) {
        pitch = newPitch;
    }

    /** Returns 0 when the file was written, -1 otherwise. */
    @Implementation
    protected int processFile(long handle, String inputFile, String outputFile) {
        try {
            Process p = new ProcessBuilder("soundstretch", inputFile, outputFile,
                    "-tempo=" + (tempo - 1) * 100, "-rate=" + (speed - 1) * 100, "-pitch=" + pitch)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return p.waitFor() == 0 ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
