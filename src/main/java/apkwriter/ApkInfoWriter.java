package apkwriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes the upgrade's info (such as apk_from: diff or full) into an APK: a JSON object kept as
 * a pair of its Signing Block, beside the channel.
 */
public class ApkInfoWriter {
    /**
     * The info pair sits under this ID, beside the channel's ID, so the two are read and replaced
     * apart.
     */
    public static final int INFO_BLOCK_ID = 0x881155fe;

    /**
     * Merges key into the JSON already in the block, so earlier keys stay. Returns false when src
     * is no zip, the old value isn't JSON, or the write fails.
     */
    public static boolean writeInfo(File src, File dst, String key, String value) {
        Map<Integer, byte[]> pairs = ChannelWriter.readPairs(src);
        if (pairs == null) {
            return false;
        }
        try {
            byte[] old = pairs.get(INFO_BLOCK_ID);
            JSONObject info = old == null ? new JSONObject() : new JSONObject(new String(old, StandardCharsets.UTF_8));
            pairs.put(INFO_BLOCK_ID, info.put(key, value).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return false;
        }
        return ChannelWriter.write(src, dst, pairs);
    }
}
