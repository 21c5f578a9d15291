package app.reader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel that the multi-channel packer writes into the APK Signing Block, as the
 * ID-value pair CHANNEL_BLOCK_ID with the channel in UTF-8.
 */
public class ApkChannelReader {
    /**
     * ChannelWriter writes under this same ID; the upgrade info uses a separate one.
     */
    public static final int CHANNEL_BLOCK_ID = 0x881155ff;

    /**
     * Returns null when the file is missing, is no zip or carries no channel.
     */
    public static String readChannel(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            // The End of Central Directory record (22 bytes and a comment of up to 65535) names
            // where the central directory starts; the signing block ends right before it.
            long length = file.length();
            for (long eocd = length - 22; eocd >= 0 && eocd >= length - 22 - 0xffff; eocd--) {
                if (read(file, eocd, 4).getInt() != 0x06054b50) {
                    continue;
                }
                // The offset is an unsigned 32-bit field, masked so that large offsets stay
                // positive.
                long cdOffset = read(file, eocd + 16, 4).getInt() & 0xffffffffL;
                // Fewer than 32 bytes before the central directory can't hold a block's leading
                // size and its 24-byte footer.
                if (cdOffset < 32) {
                    return null;
                }
                ByteBuffer footer = read(file, cdOffset - 24, 24);
                long blockSize = footer.getLong();
                if (!"APK Sig Block 42".equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))
                        || blockSize < 24 || blockSize + 8 > cdOffset) {
                    return null;
                }
                // pairs: uint64 length, uint32 id, value of length - 4 bytes
                ByteBuffer pairs = read(file, cdOffset - blockSize, (int) blockSize - 24);
                while (pairs.remaining() >= 12) {
                    long pairLength = pairs.getLong();
                    int id = pairs.getInt();
                    // A malformed pair ends the read with null instead of reading past the block.
                    if (pairLength < 4 || pairLength - 4 > pairs.remaining()) {
                        return null;
                    }
                    byte[] value = new byte[(int) pairLength - 4];
                    pairs.get(value);
                    if (id == CHANNEL_BLOCK_ID) {
                        return new String(value, StandardCharsets.UTF_8);
                    }
                }
                // Only the first EOCD found from the end is used; a block without the channel pair
                // gives null.
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
