package pdfinit

import android.app.Application
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader

/**
 * Lets PDFBox load its fonts and resources from the app's assets.
 */
object PdfBoxInitializer {
    fun initialize(application: Application?) {
        // A null application is skipped, which leaves PDFBox uninitialised.
        application?.let { PDFBoxResourceLoader.init(it) }
    }
}
