/*
 * Reacts to a child fragment attaching, with the integer kind choosing how owner is read. Kind 0
 * treats owner as QrLoginFragment and acts only when a ScannerFragment attaches. Any other kind
 * treats owner as PersonalAccountsAddFragment and acts only when a u_2 attaches. Other fragment
 * types are ignored, and an owner of the wrong type throws ClassCastException.
 */
package app.clicks

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import app.formvalidation.PersonalAccountsAddFragment
import app.addaccount.PickerPositiveClickListener
import app.scanner.ScannerFragment
import app.util.requestPinAppWidget
import com.google.android.material.datepicker.u_2
import com.calvodex.pam360.ui.widgets.SmartLoginWidgetReceiver

class FragmentAttachCallback(private val kind: Int, private val owner: Fragment): FragmentOnAttachListener {

	override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
		when (kind) {
			0 -> {
				owner as QrLoginFragment
				when (fragment) {
					is ScannerFragment -> {
						onScannerFragmentAttached(owner)
					}
				}
			}
			else -> {
				owner as PersonalAccountsAddFragment
				when (fragment) {
					is u_2 -> onDatePickerAttached(fragment, owner)
				}
			}
		}
	}

	private fun onDatePickerAttached(f: u_2, owner: PersonalAccountsAddFragment) {
		// Adds to d3 a listener that passes the chosen selection, together with the picker, to the
		// owner's onDateSelected.
		f.d3.add(PickerPositiveClickListener { selection -> owner.onDateSelected(f, selection) })
	}

    // asks once to pin the smart login widget when the scanner is shown
    private fun onScannerFragmentAttached(owner: QrLoginFragment) {
        val qrScannerHelper = owner.qrScannerHelper
        val requestWidgetPin = owner.requestWidgetPin
        val settingsPreferences = qrScannerHelper.settingsPreferences
        if (requestWidgetPin && !settingsPreferences.smartLoginWidgetPinRequestCalled) {
            // The flag is stored before the request is made, so a later attach skips the request
            // even if this one throws.
            settingsPreferences.smartLoginWidgetPinRequestCalled = true
			requestPinAppWidget(qrScannerHelper.fragment.requireContext(), SmartLoginWidgetReceiver::class.java)
        }
    }

}
