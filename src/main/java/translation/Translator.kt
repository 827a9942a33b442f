/*
 * Builds a GET request for one text and returns the whole reply as a string, on the calling
 * thread.
 */
package translation

import java.net.URL
import java.net.URLEncoder

object Translator {
    // The system property translator.url points the app at another server, such as the stand-in in stubs/.
    private const val SERVICE_URL = "https://translate.googleapis.com/translate_a/single"

    /** Asks the service for the translation and dictionary entries of text; returns the JSON answer. */
    fun translate(from: String, to: String, text: String): String {
        // Only text is URL-encoded; from and to go into the query as they are. A translator.url
        // property replaces the base address.
        val url = System.getProperty("translator.url", SERVICE_URL) +
                "?client=gtx&sl=$from&tl=$to&dt=t&dt=bd&q=" + URLEncoder.encode(text, "UTF-8")
        // readText blocks until the whole body is read, and a failed connection reaches the caller
        // as an exception.
        return URL(url).readText()
    }
}
