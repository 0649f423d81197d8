package app.listeners

import androidx.fragment.app.FragmentManager
import app.dialog.showSpinnerBottomSheet

/** The password policy picker of a personal form's password field. */
fun showPolicyPicker(fm: FragmentManager, title: String, items: List<String>, selected: Int, requestCode: String, info: String?) =
    fm.showSpinnerBottomSheet(title, items, selected, requestCode, info)
