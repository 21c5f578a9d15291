// Stands in for epublib's EpubReader (nl.siegmann.epublib:epublib-core, not served): reads the
// EPUB zip, finds the package document through META-INF/container.xml and returns the documents
// of its spine in reading order.
package nl.siegmann.epublib.epub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EpubReader {

    public Book readEpub(InputStream in) throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int n; (n = zip.read(buffer)) != -1; ) out.write(buffer, 0, n);
            files.put(entry.getName(), out.toByteArray());
        }
        try {
            Element rootFile = (Element) parse(files.get("META-INF/container.xml"))
                    .getElementsByTagNameNS("*", "rootfile").item(0);
            String opfPath = rootFile.getAttribute("full-path");
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            Document opf = parse(files.get(opfPath));
            Map<String, String> hrefs = new HashMap<>();
            NodeList items = opf.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
            }
            List<Resource> contents = new ArrayList<>();
            NodeList spine = opf.getElementsByTagNameNS("*", "itemref");
            for (int i = 0; i < spine.getLength(); i++) {
                String href = hrefs.get(((Element) spine.item(i)).getAttribute("idref"));
                byte[] data = href == null ? null : files.get(base + href);
                // Only spine documents are kept; epublib's Book also holds metadata, the table of
                // contents and every other resource.
                if (data != null) contents.add(new Resource(data));
            }
            return new Book(contents);
        } catch (Exception e) {
            throw new IOException("not an EPUB package", e);
        }
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }
}
