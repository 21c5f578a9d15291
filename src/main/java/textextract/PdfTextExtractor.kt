/*
 * Extracts text from a PDF one page at a time with PdfBox, so the size limit can stop extraction
 * before later pages are stripped. The companion initializer runs PdfBoxInitializer with the
 * application from AppConfig when the class is first loaded, before any document is parsed. Errors
 * print a stack trace and produce an empty string. Afterwards the loaded document is closed, but
 * the input stream is not.
 */
package textextract

import pdfinit.PdfBoxInitializer
import com.lib.base.util.AppConfig
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import java.io.InputStream

class PdfTextExtractor : TextExtractor() {
    companion object {
        private var initialized = false
        init {
            if (!initialized) {
                PdfBoxInitializer.initialize(AppConfig.application)
            }
        }
    }

    override fun parseStream(inputStream: InputStream, textSizeLimit: Int): String {
        var document: PDDocument? = null
        try {
            document = PDDocument.load(inputStream)
            val sb = StringBuilder()
            val stripper = PDFTextStripper()
            val count = document.numberOfPages
            // Pages are numbered from 1, and start and end are set to the same page so each
            // getText call returns only that page. For example, a 3-page file yields three calls.
            // A file with zero pages returns an empty string.
            for (page in 1..count) {
                stripper.setStartPage(page)
                stripper.setEndPage(page)
                val text = stripper.getText(document)
                if (text.isNullOrEmpty()) continue
                if (!appendText(sb, text, textSizeLimit)) {
                    break
                }
            }
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // The document is still null if load failed, so the safe call skips closing it.
                document?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

}
