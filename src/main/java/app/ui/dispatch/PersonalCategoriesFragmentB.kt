package app.ui.dispatch

/** The personal search's category sheet, under the name that the search page and its helpers use. */
typealias PersonalCategoriesFragmentB =
    com.calvodex.pam360.ui.advanceSearch.personal.filter.PersonalAdvancedSearchFilterBottomSheetDialogFragment
