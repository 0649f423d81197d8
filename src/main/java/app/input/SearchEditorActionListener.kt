package app.input

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import app.advancedsearch.AbstractSearchFragment
import app.util.AvatarUtils

/**
 * A search page's keyboard search: a text that is not blank becomes the page's query, the keyboard
 * closes and the clear button is offered.
 */
class SearchEditorActionListener(private val fragment: AbstractSearchFragment) : TextView.OnEditorActionListener {
    @Suppress("UNCHECKED_CAST")
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        val query = view.text.toString().trim()
        if (query.isEmpty()) return true
        AvatarUtils.hideKeyboard(view)
        (fragment.getSearchLiveData() as MutableLiveData<String>).value = query
        fragment.binding.searchMenuClear.isEnabled = true
        return true
    }
}
