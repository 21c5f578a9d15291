// Stands in for epublib's Resource (nl.siegmann.epublib:epublib-core, not served): the bytes of
// one file of an EPUB.
package nl.siegmann.epublib.domain;

public class Resource {
    private final byte[] data;

    public Resource(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
