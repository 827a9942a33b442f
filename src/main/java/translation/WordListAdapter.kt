/*
 * Binds WordItem rows to a list view through ArrayAdapter, reusing a recycled row when the list
 * offers one.
 */
package translation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.fa.dictionary.english.feature.WordItem
import com.fa.dictionary.english.yo.R

/** Shows each WordItem as a row of layoutId: the word and its translations. */
class WordListAdapter(context: Context, private val layoutId: Int, items: List<WordItem>) :
        ArrayAdapter<WordItem>(context, layoutId, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Inflating with attachToRoot false lets the list attach the row itself. A recycled row
        // keeps old text, so both fields are always rewritten.
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutId, parent, false)
        // !! holds because ArrayAdapter passes only positions within the items.
        val item = getItem(position)!!
        view.findViewById<TextView>(R.id.word).text = item.word
        view.findViewById<TextView>(R.id.translations).text = item.translations
        return view
    }
}
