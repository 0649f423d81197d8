package notification

import app.util2.fetchTitleForFilter
import com.calvodex.pam360.R
import com.calvodex.pam360.util.ResourceFilter as ListFilter
import util.ResourceFilter

/** The name that the download's notification gives the listing. */
val ResourceFilter.filterNameRes: Int
    get() = when (this) {
        is ResourceFilter.Favourite -> R.string.resource_filter_bottom_sheet_fragment_favouritepassword_title
        is ResourceFilter.Tab, is ResourceFilter.Resource -> ListFilter.getResourceFilter(fetchInputData.orEmpty()).fetchTitleForFilter()
        else -> R.string.resource_filter_bottom_sheet_fragment_allmypassword_title
    }
