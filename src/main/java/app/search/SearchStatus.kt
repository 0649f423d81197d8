package app.search

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.advancedsearch.AbstractSearchFragment.Companion.updateEmptyView
import com.calvodex.pam360.R

/** The enterprise search page's status in the place of its results (the search pages' empty view). */
fun AdvancedSearchFragment.showStatusMessage(
    show: Boolean,
    @StringRes resId: Int = R.string.no_search_found,
    @DrawableRes imageRes: Int = R.drawable.no_search_image,
    message: String? = null
) = updateEmptyView(show, resId, imageRes, message)
