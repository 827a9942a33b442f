/*
 * Keeps two language codes in one shared object, both empty until set, which any caller can read
 * or replace.
 */
package translation

/** The language codes of the current lookup: from the typed word's language to the translation's. */
object LangPair {
    private var from = ""
    private var to = ""

    fun getFrom(): String = from

    fun setFrom(code: String) {
        from = code
    }

    fun getTo(): String = to

    fun setTo(code: String) {
        to = code
    }
}
