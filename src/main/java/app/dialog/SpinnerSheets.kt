package app.dialog

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import app.spinner.SpinnerBottomSheetFragment

/**
 * Shows the picker sheet: [items] with [selected] ticked; the pick goes to the parent fragment or
 * activity that listens, under [requestCode]. [info] is an optional note under the title.
 */
fun FragmentManager.showSpinnerBottomSheet(title: String, items: List<String>, selected: Int, requestCode: String, info: String? = null) {
    SpinnerBottomSheetFragment().apply {
        arguments = bundleOf(
            SpinnerBottomSheetFragment.ARG_TITLE to title,
            SpinnerBottomSheetFragment.ARG_SPINNER_LIST to items.toTypedArray(),
            SpinnerBottomSheetFragment.ARG_SELECTED_ORDINAL to selected,
            SpinnerBottomSheetFragment.ARG_REQUEST_CODE to requestCode,
            SpinnerBottomSheetFragment.ARG_INFO to info
        )
    }.show(this, requestCode)
}
