// Stands in for epublib's Book (nl.siegmann.epublib:epublib-core, not served): the content
// documents of an EPUB in reading order.
package nl.siegmann.epublib.domain;

import java.util.List;

public class Book {
    private final List<Resource> contents;

    public Book(List<Resource> contents) {
        this.contents = contents;
    }

    public List<Resource> getContents() {
        return contents;
    }
}
