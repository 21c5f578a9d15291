/*
 * Checks that the channel name is read from a signing block inside the installed APK, and that a
 * fallback is used when none is present. Each test writes a small APK to a temporary file, and the
 * class's cached channel is cleared after each test.
 */
package app.channel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lib.base.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChannelReaderTest {

    /** An empty zip, with an APK Signing Block holding the channel pair when channel is given. */
    private static void writeApk(File apk, String channel) throws Exception {
        // With channel "huawei" (6 bytes), size is 12 + 6 + 24 = 42 and the buffer is 50 bytes.
        // The first size field does not count itself, which is why 8 is added.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (channel != null) {
            byte[] value = channel.getBytes(StandardCharsets.UTF_8);
            // 12 covers the pair's 8-byte length and 4-byte ID plus the value. 24 covers the
            // trailing size copy and the 16-byte magic text.
            long size = 12 + value.length + 24;
            out.write(ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(size).putLong(4 + value.length).putInt(0x881155ff).put(value)
                    .putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII)).array());
        }
        // The offset field gets out.size(), which points just past the signing block. By the APK
        // signing format, a reader finds the block directly before that offset.
        out.write(ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0x06054b50).putInt(0).putInt(0).putInt(0).putInt(out.size()).putShort((short) 0).array());
        Files.write(apk.toPath(), out.toByteArray());
    }

    @After
    public void forgetChannel() throws Exception {
        // ChannelReader caches the channel in a static field. Clearing it through reflection makes
        // the next test read the file again instead of reusing this test's result.
        Field channel = ChannelReader.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(null, null);
    }

    @Test
    public void channelIsReadFromTheInstalledApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.application = app;
        AppConfig.fallbackChannelName = "local";
        File apk = File.createTempFile("base", ".apk");
        apk.deleteOnExit();
        // The app's sourceDir is pointed at the temporary file, so the reader opens this APK as
        // the installed one.
        app.getApplicationInfo().sourceDir = apk.getPath();

        writeApk(apk, null);
        assertEquals("local", AppConfig.getChannelName());
        assertEquals("local", ChannelReader.getChannelOrDefault(null, "local"));

        // The test expects the new channel to be found after the first read found none, so a
        // missing channel must not be cached.
        writeApk(apk, "huawei");
        assertEquals("huawei", AppConfig.getChannelName());
    }
}
