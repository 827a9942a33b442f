package com.fa.dictionary.english.feature

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.fa.dictionary.english.yo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheScreenWithTheToolbarAsUntitledActionBarAndTheWordButtonsHidden() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.supportActionBar)
        assertTrue(activity.findViewById<Toolbar>(R.id.toolbar).title.isNullOrEmpty())
        for (id in listOf(R.id.editText, R.id.clearButton, R.id.textWord, R.id.listView)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        for (id in listOf(R.id.ttsButton, R.id.copyButton, R.id.shareButton)) {
            assertEquals(View.INVISIBLE, activity.findViewById<View>(id).visibility)
        }
        // The shadow records each TextToSpeech that is built, so a non-null last instance shows
        // that setup created one.
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
    }
}
