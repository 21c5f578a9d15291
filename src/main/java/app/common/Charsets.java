/*
 * Holds shared Charset constants, each looked up by name once when the class loads; the private
 * constructor keeps the holder from being instantiated.
 */
package app.common;

import java.nio.charset.Charset;

/**
 * 字符集
 */
public final class Charsets {
    public final static Charset US_ASCII = Charset.forName("US-ASCII");
    public final static Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    public final static Charset UTF_16 = Charset.forName("UTF-16");
    public final static Charset UTF_16BE = Charset.forName("UTF-16BE");
    public final static Charset UCS_2 = Charset.forName("ISO-10646-UCS-2");

    private Charsets() {
    }
}
