/*
 * Extracts text paragraph by paragraph from a stream opened as an Apache POI HWPFDocument, passing
 * each non-empty paragraph to appendText until the limit stops it. Any failure prints a stack
 * trace and yields an empty string. The input stream is closed here whether parsing succeeds or
 * fails.
 */
package textextract

import org.apache.poi.hwpf.HWPFDocument
import org.apache.poi.hwpf.usermodel.Range
import java.io.InputStream

class HwpTextExtractor: TextExtractor() {
    override fun parseStream(inputStream: InputStream, textSizeLimit: Int): String {
        val sb = StringBuilder()
        try {
            val hwpFile = HWPFDocument(inputStream)
            val doc = hwpFile.getRange()
            val pCount = doc.numParagraphs()
            for (pi in 0 until pCount) {
                val paragraph: Range? = doc.getParagraph(pi)
                val text = paragraph?.text()
                if (text.isNullOrEmpty()) continue
                if (!appendText(sb, text, textSizeLimit)) {
                    break
                }
            }
            // The finally block still runs before this value is returned, so the stream is closed
            // on success too.
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // This closes the caller's stream, so the stream cannot be reused after
                // parseStream returns.
                inputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

}
