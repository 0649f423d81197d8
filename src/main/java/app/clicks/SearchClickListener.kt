package app.clicks

import android.view.View
import app.advancedsearch.AbstractSearchFragment

/** A search page's filter button: the page opens its filter sheet (its clearSearchResults). */
class SearchClickListener(private val fragment: AbstractSearchFragment) : View.OnClickListener {
    override fun onClick(view: View) = fragment.clearSearchResults()
}
