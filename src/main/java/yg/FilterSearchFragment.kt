package yg

/** The search column sheet, under the name that its state observer (SwitchingFunction1 21) reads. */
typealias FilterSearchFragment = com.calvodex.pam360.ui.advanceSearch.enterprise.filter.AdvancedSearchFilterBottomSheetDialogFragment
