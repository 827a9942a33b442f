/*
 * Translates a word typed into the edit box between two language codes held in LangPair, then
 * shows the headword and a list of related words. translateAndShow sets the pair and the speech
 * language on the main thread, then starts a TranslateTask. That task calls Translator in the
 * background and hands the JSON array answer back to a callback. The callback fills currentWord
 * and dataArray, and list rows, copy, share and speech all read those two fields. onInit sets a
 * first pair before any lookup, and each lookup overwrites it.
 */
package com.fa.dictionary.english.feature

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.fa.dictionary.english.yo.R
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import translation.LangPair
import translation.Translator
import translation.WordListAdapter

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest

import java.io.IOException
import java.util.Locale

import org.json.JSONArray

class MainActivity : AppCompatActivity(), TextToSpeech.OnInitListener {

    /**
     * Created in onCreate with this activity as its listener, so the engine is ready only after
     * onInit reports SUCCESS.
     */
    private var tts: TextToSpeech? = null
    private var ttsButton: FloatingActionButton? = null
    private var copyButton: FloatingActionButton? = null
    private var shareButton: FloatingActionButton? = null
    private var clearButton: ImageButton? = null
    /**
     * Headword of the last answer whose headword was non-empty; the speak, copy and share buttons
     * use it.
     */
    private var currentWord: String? = null
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var editText: EditText
    lateinit var wordText: TextView
    lateinit var listView: ListView
    lateinit var lAdapter: WordListAdapter
    lateinit var mAdView: AdView
    /**
     * Rows behind the list, in the same order the adapter shows them, so a click position indexes
     * straight into it. It is assigned only when a translation rebuilds the list.
     */
    lateinit var dataArray: ArrayList<WordItem>
    /**
     * Set once the first ad request is sent, so later lookups don't request the ad again.
     */
    private var adsLoaded = false
    /**
     * Written by configureTtsLanguage and read only by speakItemAt; speakWord speaks without
     * checking it.
     */
    private var speechEnabled = true

    /**
     * Does nothing when no view has focus, because the keyboard is hidden through the focused
     * view's window token.
     */
    @SuppressLint("ServiceCast")
    private fun hideKeyboard() {
        val view = this.currentFocus
        view?.let {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Only checks that some active network exists, not that the translation service can be
     * reached; a reachable network can still produce a null answer in TranslateTask.
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null
    }

    private fun showNoInternetSnackbar() {
        val snackbar = Snackbar.make(coordinatorLayout, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    /**
     * Chooses the speech locale by prefix of the target code, so "de_DE" and "de" both pick
     * German, and the button is then made visible at the end. The zh branch and the else branch
     * return early and set visibility themselves. For a code not in the list, the device locale is
     * used only if its string starts with the target or source code. For example, a device locale
     * of en_US with source "en" keeps speech on and the button visible. Otherwise speech is
     * switched off and the button hidden.
     */
    @SuppressLint("RestrictedApi")
    fun configureTtsLanguage() {
        val defaultLocale = Locale.getDefault().toString()
        Log.d("LANG", "Default language: $defaultLocale")
        speechEnabled = true
        val languageTo = LangPair.getTo()
        when {
            languageTo.startsWith("en") -> {
                tts!!.language = Locale.ENGLISH
                Log.d("LANG", "Set locale en")
            }
            languageTo.startsWith("de") -> {
                tts!!.language = Locale.GERMAN
                Log.d("LANG", "Set locale de")
            }
            languageTo.startsWith("zh") -> {
                tts!!.language = Locale.CHINESE
                Log.d("LANG", "Set locale zh")
                ttsButton!!.visibility = View.VISIBLE
                Log.d("LANG", "Set TTS button visible")
                return
            }
            languageTo.startsWith("fr") -> {
                tts!!.language = Locale.FRENCH
                Log.d("LANG", "Set locale fr")
            }
            languageTo.startsWith("it") -> {
                tts!!.language = Locale.ITALIAN
            }
            languageTo.startsWith("ja") -> {
                tts!!.language = Locale.JAPANESE
            }
            languageTo.startsWith("ko") -> {
                tts!!.language = Locale.KOREAN
            }
            else -> {
                if (Locale.getDefault().toString().startsWith(LangPair.getTo()) || Locale.getDefault().toString().startsWith(LangPair.getFrom())) {
                    tts!!.language = Locale.getDefault()
                    ttsButton!!.visibility = View.VISIBLE
                    Log.d("LANG", "Default language: ${Locale.getDefault()}")
                } else {
                    speechEnabled = false
                    tts!!.language = Locale.getDefault()
                    ttsButton!!.visibility = View.INVISIBLE
                    Log.d("LANG", "Set TTS button invisible")
                }
                return
            }
        }
        ttsButton!!.visibility = View.VISIBLE
    }

    /**
     * Empties the input, the headword and the list, but leaves currentWord, dataArray and the
     * visible copy and share buttons as they were.
     */
    fun clearInput() {
        editText.text.clear()
        wordText.text = ""
        listView.adapter = null
    }

    /**
     * A short snackbar confirms the copy, since the clipboard gives no feedback of its own.
     */
    fun copyToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("label", text))
        val snackbar = Snackbar.make(coordinatorLayout, getString(R.string.copied), Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    @SuppressLint("NewApi")
    fun copyWordAt(position: Int) {
        val textForClipboard = dataArray[position].word
        copyToClipboard(textForClipboard)
    }

    /**
     * Sets the locale again from the current pair before speaking, so a row is read in the
     * language of the most recent lookup; nothing is spoken when that language was ruled out.
     */
    fun speakItemAt(position: Int) {
        configureTtsLanguage()
        if (speechEnabled) tts!!.speak(dataArray[position].word, TextToSpeech.QUEUE_FLUSH, null, "")
    }

    @SuppressLint("RestrictedApi")
    fun inputText1(v: View) {
        editText = findViewById(R.id.editText)
        val inputText = editText.text.toString()
        hideKeyboard()
        if (isNetworkAvailable()) {
            translateAndShow(inputText, true)
        } else {
            showNoInternetSnackbar()
        }
    }

    @SuppressLint("RestrictedApi")
    fun inputText2(v: View) {
        val inputText = editText.text.toString()
        hideKeyboard()
        if (isNetworkAvailable()) {
            translateAndShow(inputText, false)
        } else {
            showNoInternetSnackbar()
        }
    }

    @SuppressLint("ResourceType")
    fun translateAndShow(text: String, translateFromEnglish: Boolean) {
        wordText = findViewById(R.id.textWord)
        listView = findViewById(R.id.listView)
        val languageToTranslate: String = if (translateFromEnglish) {
            LangPair.setFrom(getString(R.string.base_language_code))
            getString(R.string.language_code)
        } else {
            LangPair.setFrom(getString(R.string.language_code))
            getString(R.string.base_language_code)
        }
        LangPair.setTo(languageToTranslate)
        configureTtsLanguage()
        // The task fetches the answer in the background and hands it back here on the main thread
        // in onPostExecute, so the click returns at once. No answer means the service was not reached.
        TranslateTask { result ->
            if (result == null) return@TranslateTask showNoInternetSnackbar()
            // The answer is read as a nested array. Element 0's first array starts with the
            // headword, and element 1 holds sections whose index 2 lists entries of the form
            // [word, [alternatives]].
            val ja = JSONArray(result)
            // No try surrounds this path, so the answer must have this shape for the callback to
            // go on.
            val headword = ja.getJSONArray(0).getJSONArray(0).getString(0)
            // An empty headword keeps the previous currentWord and headword text.
            if (headword.length > 0) {
                currentWord = headword
                wordText.text = currentWord
            } else {
                System.out.println("Word is null")
            }
            // The list is rebuilt only when this check passes; otherwise the previous adapter and
            // dataArray stay on screen.
            if (ja.getString(1).length != 4) {
                dataArray = ArrayList()

                // This loop only logs; its real effect is the snackbar shown when element 1 is not
                // an array.
                try {
                    val jsonArray = ja.getJSONArray(1)
                    if (jsonArray != null) {
                        for (i in 0 until jsonArray.length()) {
                            System.out.println("Json Array not null, Internet connection available")
                        }
                    }
                } catch (e: Exception) {
                    val snackbar = Snackbar.make(coordinatorLayout, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
                // Section 0 rows come first with no separator. The alternatives text is cleaned
                // step by step: ["a","b"] becomes "a","b", then "a", "b", then a, b. A comma
                // inside a word also gains a space.
                try {
                    val jsonArray = ja.getJSONArray(1).getJSONArray(0).getJSONArray(2)
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                dataArray.add(WordItem(
                                        jsonArray.getJSONArray(i).getString(0).toString(),
                                        jsonArray.getJSONArray(i).getJSONArray(1)
                                                .toString().replace("[", "").replace("]", "")
                                                .replace(",", ", ").replace("\"", "")
                                ))
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                // Sections 1 to 3 each get a blank " " separator row before their entries. An
                // exception partway keeps the rows already added, and any section past index 3 is
                // never read.
                try {
                    val jsonArray = ja.getJSONArray(1).getJSONArray(1).getJSONArray(2)
                    if (jsonArray != null) {
                        dataArray.add(WordItem(" ", " "))
                    }
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                dataArray.add(WordItem(
                                        jsonArray.getJSONArray(i).getString(0).toString(),
                                        jsonArray.getJSONArray(i).getJSONArray(1)
                                                .toString().replace("[", "").replace("]", "")
                                                .replace(",", ", ").replace("\"", "")
                                ))
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                try {
                    val jsonArray = ja.getJSONArray(1).getJSONArray(2).getJSONArray(2)
                    if (jsonArray != null) {
                        dataArray.add(WordItem(" ", " "))
                    }
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                dataArray.add(WordItem(
                                        jsonArray.getJSONArray(i).getString(0).toString(),
                                        jsonArray.getJSONArray(i).getJSONArray(1)
                                                .toString().replace("[", "").replace("]", "")
                                                .replace(",", ", ").replace("\"", "")
                                ))
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                try {
                    val jsonArray = ja.getJSONArray(1).getJSONArray(3).getJSONArray(2)
                    if (jsonArray != null) {
                        dataArray.add(WordItem(" ", " "))
                    }
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                dataArray.add(WordItem(
                                        jsonArray.getJSONArray(i).getString(0).toString(),
                                        jsonArray.getJSONArray(i).getJSONArray(1)
                                                .toString().replace("[", "").replace("]", "")
                                                .replace(",", ", ").replace("\"", "")
                                ))
                            }
                        }
                    }
                } catch (e: Exception) {
                }

                //if having less than 1 sub categories, taking other jsonarray
                if ((ja.optJSONArray(1)?.optJSONArray(0)?.optJSONArray(2)?.length() ?: 0) < 1) {
                    // This runs only when section 0 has no entries or is missing. This fallback appends
                    // the first entry of every section after whatever the blocks above added, and only
                    // when there is more than one section.
                    try {
                        val jsonArray = ja.getJSONArray(1)
                        if (jsonArray != null) {
                            if (jsonArray.length() > 1) {
                                for (i in 0 until jsonArray.length()) {
                                    // Each section adds only its first entry, using the same
                                    // cleaning as above. An exception ends the loop but keeps the
                                    // rows added so far.
                                    dataArray.add(WordItem(
                                            jsonArray.getJSONArray(i).getJSONArray(2)
                                                    .getJSONArray(0).getString(0).toString(),
                                            jsonArray.getJSONArray(i).getJSONArray(2)
                                                    .getJSONArray(0).getJSONArray(1)
                                                    .toString().replace("[", "").replace("]", "")
                                                    .replace(",", ", ").replace("\"", "")
                                    ))
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                // The adapter gets dataArray itself, which keeps click positions aligned with
                // copyWordAt and speakItemAt.
                lAdapter = WordListAdapter(this, R.layout.linear_layout_line, dataArray)
                listView.adapter = lAdapter
            }
            // Shown after any answer, even one that left the old list in place.
            copyButton!!.visibility = View.VISIBLE
            shareButton!!.visibility = View.VISIBLE
            // Must run before the listener below, because mAdView is assigned only inside
            // loadAdIfNeeded. Each lookup sets a new listener in place of the old one.
            loadAdIfNeeded()
            mAdView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    mAdView.visibility = View.VISIBLE
                }
            })
        }.execute(text)
    }

    @SuppressLint("RestrictedApi", "ResourceType", "NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Binds every view and attaches its handler. The three action buttons start invisible
        // until a lookup or the speech setup shows them.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scrolling)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        editText = findViewById<EditText>(R.id.editText)
        wordText = findViewById<TextView>(R.id.textWord)
        listView = findViewById(R.id.listView)
        ttsButton = findViewById(R.id.ttsButton)
        copyButton = findViewById(R.id.copyButton)
        shareButton = findViewById(R.id.shareButton)
        clearButton = findViewById(R.id.clearButton)
        // Construction starts the engine asynchronously; onInit is called back later with the
        // result.
        tts = TextToSpeech(this, this)
        ttsButton!!.setOnClickListener { speakWord() }
        copyButton!!.setOnClickListener { copyToClipboard(currentWord.toString()) }
        shareButton!!.setOnClickListener { shareWord() }
        clearButton!!.setOnClickListener { clearInput() }
        ttsButton!!.visibility = View.INVISIBLE
        copyButton!!.visibility = View.INVISIBLE
        shareButton!!.visibility = View.INVISIBLE
        // A tap copies the row's word; a long press speaks it and returns true so the press is
        // consumed.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> copyWordAt(position) }
        listView.onItemLongClickListener = AdapterView.OnItemLongClickListener { parent, view, position, id ->
            speakItemAt(position)
            true
        }
        MobileAds.initialize(this) {}
        // In an instant app, a snackbar with no timeout offers to open the store page for this
        // package.
        if (packageManager.isInstantApp) {
            val snackbar = Snackbar.make(findViewById(R.id.app_bar), "Install full dictionary version", Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction("INSTALL") {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("market://details?id=" + applicationContext.packageName)
                startActivity(intent)
            }
            snackbar.show()
        }
    }

    /**
     * The engine is stopped and shut down before super.onDestroy to release the speech service.
     */
    override fun onDestroy() {
        tts?.let {
            it.stop()
            it.shutdown()
        }
        super.onDestroy()
    }

    /**
     * Sets a starting pair from language_code to base_language_code, so LangPair is filled before
     * any lookup. The button is enabled only when the device locale is supported. Enabling does
     * not make it visible; configureTtsLanguage does that.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            LangPair.setFrom(getString(R.string.language_code))
            LangPair.setTo(getString(R.string.base_language_code))
            Log.d("LANG", LangPair.getTo())
            val result = tts!!.setLanguage(Locale.getDefault())
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "The Language specified is not supported!")
            } else {
                ttsButton!!.isEnabled = true
            }
        } else {
            Log.e("TTS", "Initilization Failed!")
        }
    }

    /**
     * The settings item is consumed without any action; other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Speaks currentWord in whatever locale configureTtsLanguage last set.
     */
    private fun speakWord() {
        val text = currentWord
        tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, "")
    }

    /**
     * Sends currentWord as plain text through a chooser that uses the same word as its title.
     */
    fun shareWord() {
        val i = Intent()
        i.action = Intent.ACTION_SEND
        i.type = "text/plain"
        i.putExtra(Intent.EXTRA_TEXT, currentWord)
        startActivity(Intent.createChooser(i, currentWord))
    }

    /**
     * Runs Translator.translate on a background thread and passes the result to onResult on the
     * main thread. AsyncTask instances run only once, so translateAndShow creates a new one for
     * each lookup.
     */
    class TranslateTask(private val onResult: (String?) -> Unit) : AsyncTask<String, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * params[0] is the text passed to execute. Only IOException becomes null; any other
         * exception from Translator is not caught here.
         */
        protected override fun doInBackground(vararg params: String): String? {
            val text = params[0]
            // A service that can't be reached or answers with an error gives no answer (null).
            val result = try {
                Translator.translate(LangPair.getFrom(), LangPair.getTo(), text)
            } catch (e: IOException) {
                return null
            }
            Log.d("TRANSLATE", result)
            return result
        }

        override fun onPostExecute(result: String?) {
            onResult(result)
        }
    }

    /**
     * The first call looks up the ad view and sends one request; later calls do nothing, so at
     * most one request is sent per activity instance.
     */
    fun loadAdIfNeeded() {
        if (!adsLoaded) {
            mAdView = findViewById(R.id.adView)
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
            adsLoaded = true
        }
    }
}
