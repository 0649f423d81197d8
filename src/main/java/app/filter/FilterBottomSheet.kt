package app.filter

/** The search column sheet, under the name that the enterprise search page shows. */
typealias FilterBottomSheet = com.calvodex.pam360.ui.advanceSearch.enterprise.filter.AdvancedSearchFilterBottomSheetDialogFragment
