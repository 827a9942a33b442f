package com.fa.dictionary.english.feature

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.fa.dictionary.english.yo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LookupTest {

    @Test
    fun englishToYorubaShowsTheHeadwordAndBothSectionsAndTheWordButtons() {
        val activity = startApp().get()
        activity.press("love", EN_YO)
        // After press the answer is still queued on the main looper, so the headword stays empty
        // until idle delivers it.
        assertEquals("", activity.wordText.text.toString())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ìfẹ́", activity.wordText.text.toString())
        // rows reads only each WordItem's word. For love there are three rows, and the middle one
        // is a single space.
        assertEquals(listOf("ìfẹ́", " ", "fẹ́ràn"), activity.rows())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.copyButton).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shareButton).visibility)
    }

    @Test
    fun yorubaToEnglishShowsTheHeadwordAndEachTranslation() {
        val activity = startApp().get()
        activity.lookUp("ilé", YO_EN)
        assertEquals("house", activity.wordText.text.toString())
        assertEquals(listOf("house", "home"), activity.rows())
    }

    @Test
    fun aWordWithNoEntryShowsItselfAndLeavesTheListAsItWasOrEmptyWhenItsEntriesAreEmpty() {
        val activity = startApp().get()
        activity.lookUp("love", EN_YO)
        // xyzzy has no entry, so the headword shows the typed word and the list keeps love's three
        // rows.
        activity.lookUp("xyzzy", EN_YO)
        assertEquals("xyzzy", activity.wordText.text.toString())
        assertEquals(listOf("ìfẹ́", " ", "fẹ́ràn"), activity.rows())

        val answer = File.createTempFile("answer", ".json")
        answer.deleteOnExit()
        // This answer's dictionary part is an empty array rather than null, and it leaves the list
        // empty instead of keeping the old rows.
        answer.writeText("""[[["abc","abc"]],[],"en"]""")
        // With a file URI, URL.readText returns the file's content as the service answer.
        withService(answer.toURI().toString()) { activity.lookUp("abc", EN_YO) }
        assertEquals("abc", activity.wordText.text.toString())
        assertEquals(emptyList<String>(), activity.rows())
    }

    @Test
    fun withoutANetworkTheSnackbarShowsAndNothingIsLookedUp() {
        val activity = startApp().get()
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the activity report no connection before it sends any
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.lookUp("love", EN_YO)
        assertEquals(activity.getString(R.string.no_internet_connection), activity.snackbarText())
        assertEquals("", activity.wordText.text.toString())
        assertNull(activity.listView.adapter)
    }

    @Test
    fun aServiceThatCannotBeReachedShowsTheSnackbarToo() {
        val activity = startApp().get()
        // The URI points at a file that does not exist, so the read throws, and the activity shows
        // the same no-connection message.
        withService(File("no-such-service").toURI().toString()) { activity.lookUp("love", EN_YO) }
        assertEquals(activity.getString(R.string.no_internet_connection), activity.snackbarText())
        assertEquals("", activity.wordText.text.toString())
    }
}
