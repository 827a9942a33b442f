/*
 * Holds one list row: a word and the text of its translations.
 */
package com.fa.dictionary.english.feature

class WordItem(val word: String, val translations: String)
