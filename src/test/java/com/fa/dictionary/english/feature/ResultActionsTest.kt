package com.fa.dictionary.english.feature

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.fa.dictionary.english.yo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ResultActionsTest {

    /**
     * Reads the first item of the clip the activity placed. The !! fails the test if nothing was
     * copied.
     */
    private fun MainActivity.clipboardText() =
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun tappingARowCopiesItsWord() {
        val activity = startApp().get()
        activity.lookUp("love", EN_YO)
        // Position 2 of love's rows (ìfẹ́, a space, fẹ́ràn) is fẹ́ràn. A null view is enough for
        // performItemClick.
        activity.listView.performItemClick(null, 2, 2)
        assertEquals("fẹ́ràn", activity.clipboardText())
        assertEquals(activity.getString(R.string.copied), activity.snackbarText())
    }

    @Test
    fun longPressingARowSpeaksItsWordInTheTargetLanguageOrNothingWhenNoneMatches() {
        val activity = startApp().get()
        activity.lookUp("ilé", YO_EN)
        // Position 1 of ilé's rows (house, home) is home, spoken with English, the target
        // language.
        activity.listView.onItemLongClickListener.onItemLongClick(activity.listView, null, 1, 1)
        assertEquals("home", tts().lastSpokenText)
        assertEquals(Locale.ENGLISH, tts().currentLanguage)

        val deviceLocale = Locale.getDefault()
        // With France as the default locale, the Yoruba-target rows have nothing to speak, and the
        // speak button stays invisible. The finally block restores the device locale so later
        // tests are not affected.
        Locale.setDefault(Locale.FRANCE)
        try {
            // Clearing the last spoken text lets the null check below prove that this long press
            // spoke nothing.
            tts().clearLastSpokenText()
            activity.lookUp("love", EN_YO)
            activity.listView.onItemLongClickListener.onItemLongClick(activity.listView, null, 0, 0)
            assertNull(tts().lastSpokenText)
            assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ttsButton).visibility)
        } finally {
            Locale.setDefault(deviceLocale)
        }
    }

    @Test
    fun speakCopyAndShareButtonsActOnTheHeadword() {
        val activity = startApp().get()
        activity.lookUp("love", EN_YO)
        val speak = activity.findViewById<View>(R.id.ttsButton)
        assertTrue(speak.isEnabled && speak.visibility == View.VISIBLE)
        speak.performClick()
        assertEquals("ìfẹ́", tts().lastSpokenText)
        activity.findViewById<View>(R.id.copyButton).performClick()
        assertEquals("ìfẹ́", activity.clipboardText())
        activity.findViewById<View>(R.id.shareButton).performClick()
        // nextStartedActivity returns the intent the share button started. The SEND intent travels
        // inside the chooser as its EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("ìfẹ́", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun clearButtonEmptiesInputHeadwordAndList() {
        val activity = startApp().get()
        activity.lookUp("love", EN_YO)
        activity.findViewById<View>(R.id.clearButton).performClick()
        assertEquals("", activity.findViewById<EditText>(R.id.editText).text.toString())
        assertEquals("", activity.wordText.text.toString())
        assertNull(activity.listView.adapter)
    }

    @Test
    fun theBannerShowsOnceTheAdHasLoaded() {
        val activity = startApp().get()
        val banner = activity.findViewById<View>(R.id.adView)
        // The banner stays GONE until the main looper runs the stub's posted onAdLoaded callback.
        assertEquals(View.GONE, banner.visibility)
        activity.lookUp("love", EN_YO)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, banner.visibility)
    }

    @Test
    fun anInstantAppRunOffersTheFullVersionInTheStore() {
        val context = RuntimeEnvironment.getApplication()
        // Flagging the package as an instant app before startApp makes the activity offer the full
        // version as soon as it starts.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.privateFlags = ApplicationInfo.PRIVATE_FLAG_INSTANT
        val activity = startApp().get()
        assertEquals("Install full dictionary version", activity.snackbarText())
        // Tapping the snackbar action opens this package's store page through a market URI.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.fa.dictionary.english.yo", store.dataString)
    }

    @Test
    fun destroyStopsAndShutsTheSpeechEngineDown() {
        // destroy takes the activity through its teardown, and the shadow records both the stop
        // and the shutdown.
        startApp().destroy()
        assertTrue(tts().isStopped && tts().isShutdown)
    }
}
