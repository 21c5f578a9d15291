package apkwriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import app.reader.ApkChannelReader;

/**
 * Writes the channel into an APK's Signing Block, as the ID-value pair that
 * app.reader.ApkChannelReader reads, or takes it out together with the upgrade's info
 * (ApkInfoWriter), which gives the APK as built. The block's other pairs, the signatures, stay
 * as they are; a zip without a block gets one.
 */
public class ChannelWriter {
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /**
     * Replaces any channel already there. Returns false for a null channel or for an src that is
     * no zip.
     */
    public static boolean writeChannel(File src, File dst, String channel) {
        Map<Integer, byte[]> pairs = readPairs(src);
        if (pairs == null || channel == null) {
            return false;
        }
        pairs.put(ApkChannelReader.CHANNEL_BLOCK_ID, channel.getBytes(StandardCharsets.UTF_8));
        return write(src, dst, pairs);
    }

    public static boolean removeChannel(File src, File dst) {
        Map<Integer, byte[]> pairs = readPairs(src);
        if (pairs == null) {
            return false;
        }
        // Both the channel and the upgrade info go, so the other pairs are left as the APK was
        // built.
        pairs.remove(ApkChannelReader.CHANNEL_BLOCK_ID);
        pairs.remove(ApkInfoWriter.INFO_BLOCK_ID);
        return write(src, dst, pairs);
    }

    /**
     * Offsets of the End of Central Directory record, the central directory and the Signing Block
     * (the central directory's when there is none); null when the bytes are no zip.
     */
    private static int[] layout(byte[] apk) {
        ByteBuffer buf = ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN);
        // The EOCD record is 22 bytes plus a comment of up to 65535, so the scan from the end
        // stops after 0xffff steps.
        for (int eocd = apk.length - 22; eocd >= 0 && eocd >= apk.length - 22 - 0xffff; eocd--) {
            if (buf.getInt(eocd) != 0x06054b50) {
                continue;
            }
            int cd = buf.getInt(eocd + 16);
            // An offset past the EOCD itself can't be a central directory.
            if (cd < 0 || cd > eocd) {
                return null;
            }
            int block = cd;
            // A block ends with its size (8 bytes) and the 16-byte magic right before the central
            // directory. The same size also opens it, and both copies must match before the block
            // is taken.
            if (cd >= 32 && Arrays.equals(Arrays.copyOfRange(apk, cd - 16, cd), MAGIC)) {
                long size = buf.getLong(cd - 24);
                // The size leaves out the leading size field. With one pair holding a 10-byte
                // value, size is 24 + 12 + 10 = 46, and the block starts at cd - 54.
                if (size >= 24 && size + 8 <= cd && buf.getLong((int) (cd - size - 8)) == size) {
                    block = (int) (cd - size - 8);
                }
            }
            return new int[]{eocd, cd, block};
        }
        return null;
    }

    /** The Signing Block's ID-value pairs in order (none without a block); null for no APK. */
    public static Map<Integer, byte[]> readPairs(File apk) {
        try {
            byte[] bytes = Files.readAllBytes(apk.toPath());
            int[] at = layout(bytes);
            if (at == null) {
                return null;
            }
            Map<Integer, byte[]> pairs = new LinkedHashMap<>();
            // The pairs lie between the leading size (8 bytes) and the trailing size and magic (24
            // bytes). Without a block, at[2] equals at[1], so the length clamps to 0 and the map
            // is empty.
            ByteBuffer buf = ByteBuffer.wrap(bytes, at[2] + 8, Math.max(0, at[1] - at[2] - 32)).order(ByteOrder.LITTLE_ENDIAN);
            while (buf.remaining() >= 12) {
                long length = buf.getLong();
                int id = buf.getInt();
                // A length under 4 can't hold the ID, and one past the rest of the block runs out
                // of it; either makes the APK unreadable here.
                if (length < 4 || length - 4 > buf.remaining()) {
                    return null;
                }
                byte[] value = new byte[(int) length - 4];
                buf.get(value);
                // A repeated ID keeps its first position but takes the last value.
                pairs.put(id, value);
            }
            return pairs;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Writes src to dst (which may be src) with a Signing Block of just these pairs. */
    static boolean write(File src, File dst, Map<Integer, byte[]> pairs) {
        try {
            byte[] bytes = Files.readAllBytes(src.toPath());
            int[] at = layout(bytes);
            if (at == null) {
                return false;
            }
            // The size counts the trailing size and magic (24) plus 12 header bytes and the value
            // for each pair, but not the leading size field.
            int size = 24;
            for (byte[] value : pairs.values()) {
                size += 12 + value.length;
            }
            // With no pairs, no block is written at all, so the output is a zip without one.
            ByteBuffer block = ByteBuffer.allocate(pairs.isEmpty() ? 0 : size + 8).order(ByteOrder.LITTLE_ENDIAN);
            if (!pairs.isEmpty()) {
                block.putLong(size);
                for (Map.Entry<Integer, byte[]> pair : pairs.entrySet()) {
                    block.putLong(4 + pair.getValue().length).putInt(pair.getKey()).put(pair.getValue());
                }
                block.putLong(size).put(MAGIC);
            }
            // Only the central directory offset in the copied EOCD changes; the comment stays as
            // it is.
            ByteBuffer eocd = ByteBuffer.wrap(Arrays.copyOfRange(bytes, at[0], bytes.length)).order(ByteOrder.LITTLE_ENDIAN);
            // The central directory now starts where the old block began (or the old central
            // directory, when there was none), moved on by the new block's length.
            eocd.putInt(16, at[2] + block.capacity());
            try (OutputStream out = new FileOutputStream(dst)) {
                // All of src was read first, so dst may be src even though opening it truncates
                // the file.
                out.write(bytes, 0, at[2]);
                out.write(block.array());
                out.write(bytes, at[1], at[0] - at[1]);
                out.write(eocd.array());
            }
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
