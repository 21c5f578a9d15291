/*
 * Extracts plain text from an EPUB by reading the book with epublib, parsing each content resource
 * as HTML and collecting its body text through the shared appendText limit.
 */
package textextract

import htmlutil.HtmlUtils
import nl.siegmann.epublib.epub.EpubReader
import org.jsoup.nodes.Document
import java.io.InputStream

class EpubTextExtractor : TextExtractor() {
    override fun parseStream(inputStream: InputStream, textSizeLimit: Int): String {
        val sb = StringBuilder()
        val book = EpubReader().readEpub(inputStream)
        for (res in book.contents) {
            val bytes = res?.data
            if (bytes == null || bytes.isEmpty()) continue
            // Bytes are always decoded as UTF-8, whatever encoding the resource declares.
            val htmlText = String(bytes, Charsets.UTF_8)
            val doc: Document? = HtmlUtils.parse(htmlText)
            val text = doc?.body()?.text()
            if (text.isNullOrEmpty()) continue
            // A false result means the limit was already filled, so later resources are not read.
            // Read and parse errors are not caught here and reach the caller.
            if (!appendText(sb, text, textSizeLimit)) {
                break
            }
        }
        return sb.toString()
    }

}
