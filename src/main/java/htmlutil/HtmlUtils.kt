package htmlutil

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Parses HTML text with Jsoup.
 */
object HtmlUtils {
    /**
     * Jsoup builds a document even from malformed or empty markup.
     */
    fun parse(html: String): Document? = Jsoup.parse(html)
}
