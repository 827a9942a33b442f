package translation

import com.fa.dictionary.english.yo.R

object ViewIds {
    const val toolbar = R.id.toolbar
}
