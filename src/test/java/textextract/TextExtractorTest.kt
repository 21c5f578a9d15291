/*
 * Checks the PDF and EPUB text extractors on files built in a JUnit temporary folder, which the
 * rule deletes after each test. The PDF test writes a two-page document with pdfbox-android. It
 * expects one text per page, a cut at a character limit, and an empty string for an empty file.
 * The EPUB test zips a minimal book whose manifest lists the chapters out of order, so only
 * following the spine yields the expected text.
 */
package textextract

import com.lib.base.util.AppConfig
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextExtractorTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun pdfTextComesPageByPageUpToTheLimit() {
        // Set before the extractor is created; the EPUB test does not set it.
        AppConfig.application = RuntimeEnvironment.getApplication()
        val extractor = PdfTextExtractor()
        val file = folder.newFile("two.pdf")
        PDDocument().use { document ->
            for (text in listOf("Hello scan", "Second page")) {
                val page = PDPage()
                document.addPage(page)
                PDPageContentStream(document, page).use {
                    it.beginText()
                    it.setFont(PDType1Font.HELVETICA, 12f)
                    // The default page is 792 points high, so 700 points from the bottom puts the
                    // text near the top.
                    it.newLineAtOffset(50f, 700f)
                    it.showText(text)
                    it.endText()
                }
            }
            document.save(file)
        }

        // Blank lines are dropped, so only the page texts and their order are compared.
        assertEquals(listOf("Hello scan", "Second page"), extractor.parseFile(file.path).lines().filter { it.isNotBlank() })
        // A limit of 5 cuts "Hello scan" down to its first five characters.
        assertEquals("Hello", extractor.parseFile(file.path, 5))
        // newFile creates an empty file that cannot be read as a PDF, and the extractor answers
        // with an empty string.
        assertEquals("", extractor.parseFile(folder.newFile("broken.pdf").path))
    }

    @Test
    fun epubTextFollowsTheSpine() {
        val file = folder.newFile("book.epub")
        ZipOutputStream(file.outputStream()).use { zip ->
            fun put(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
            }
            // mimetype goes in as the first entry, where the EPUB container format expects it.
            put("mimetype", "application/epub+zip")
            // container.xml names OEBPS/content.opf as the package document; the item hrefs there
            // resolve against OEBPS.
            put("META-INF/container.xml", """<container xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles>
                <rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            // The manifest lists two before one, but the spine orders one then two.
            put("OEBPS/content.opf", """<package xmlns="http://www.idpf.org/2007/opf"><manifest>
                <item id="two" href="text/two.xhtml" media-type="application/xhtml+xml"/>
                <item id="one" href="text/one.xhtml" media-type="application/xhtml+xml"/>
                </manifest><spine><itemref idref="one"/><itemref idref="two"/></spine></package>""")
            // The head's title T must not appear in the extracted text.
            put("OEBPS/text/one.xhtml", "<html><head><title>T</title></head><body><p>Chapter one</p></body></html>")
            put("OEBPS/text/two.xhtml", "<html><body><h1>Chapter</h1><p>two 章</p></body></html>")
        }

        // Each chapter ends with a newline, and chapter two's h1 and p are joined with a space
        // into one line.
        assertEquals("Chapter one\nChapter two 章\n", EpubTextExtractor().parseFile(file.path))
    }
}
