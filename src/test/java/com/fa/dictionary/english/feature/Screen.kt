/*
 * Holds helpers shared by the feature tests. StandInServer starts the stub translator once per JVM
 * and points translator.url at it. withService swaps that URL for the length of a block, and
 * startApp builds MainActivity with speech ready. press, lookUp, snackbarText and rows drive and
 * read the screen. startApp has to run before withService, because withService restores whatever
 * property value it finds.
 */
package com.fa.dictionary.english.feature

import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fa.dictionary.english.yo.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/** The stand-in translation server from stubs/, started once; translator.url points the app at it. */
object StandInServer {
    /**
     * lazy starts the process on the first start call only. The script path is relative, so tests
     * must run from the project root.
     */
    private val process: Process by lazy {
        val server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TranslateServer.java", "0").start()
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        // The server prints its chosen port before anything else, and readLine blocks until that
        // line arrives.
        val port = server.inputStream.bufferedReader().readLine()
        System.setProperty("translator.url", "http://127.0.0.1:$port/translate_a/single")
        server
    }

    fun start() {
        process
    }
}

/** Points the app at url while block runs, then back at the stand-in server. */
fun withService(url: String, block: () -> Unit) {
    val standIn = System.getProperty("translator.url")
    System.setProperty("translator.url", url)
    try {
        block()
    } finally {
        System.setProperty("translator.url", standIn)
    }
}

/**
 * Starts MainActivity with the stand-in server running; the host's TTS engine then reports it is ready.
 * A lookup's background part runs at once, and its answer waits on the main looper as on a device.
 */
fun startApp(): ActivityController<MainActivity> {
    StandInServer.start()
    // Running AsyncTask work inline finishes a lookup's background part inside the click, which
    // leaves only the posted result on the main looper.
    ShadowPausedAsyncTask.overrideExecutor { it.run() }
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // Registering the default locale makes it available to the engine, and onInit with SUCCESS
    // then plays the engine's ready callback.
    ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
    tts().onInitListener.onInit(TextToSpeech.SUCCESS)
    return controller
}

fun tts() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

/** Types word and presses the button labelled label, as a user does. */
fun MainActivity.press(word: String, label: String) {
    findViewById<EditText>(R.id.editText).setText(word)
    val buttons = ArrayList<View>()
    // findViewsWithText collects views whose text contains the label. single() fails the test when
    // no view or several views match.
    window.decorView.findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT)
    buttons.single().performClick()
}

/** Presses as above and lets the answer arrive. */
fun MainActivity.lookUp(word: String, label: String) {
    press(word, label)
    shadowOf(Looper.getMainLooper()).idle()
}

const val EN_YO = "English → Yoruba"
const val YO_EN = "Yoruba → English"

fun MainActivity.snackbarText(): String {
    // Idling first lets a posted snackbar appear before its text is read.
    shadowOf(Looper.getMainLooper()).idle()
    return findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
}

/**
 * The adapter must already be set, and only each WordItem's word is read.
 */
fun MainActivity.rows() = (0 until listView.adapter.count).map { (listView.adapter.getItem(it) as WordItem).word }
