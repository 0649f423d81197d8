/*
 * Handles button clicks on the login fragment, with the fixed action code choosing what happens.
 * Code 0 asks for logout confirmation through a dialog listener bound to the fragment, codes 1 and
 * 2 both navigate back, and code 3 retries loading server details. Code 4 opens the domain sheet;
 * 5 and any other code open terms or privacy text. Terms and privacy share one messageBottomSheet,
 * which gets its title and message through a fresh arguments bundle before each show.
 */
package app.login.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.dialog.AlertDialogHelper
import com.calvodex.pam360.R

class LoginFragmentClickListener(
    private val fragment: LoginFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                AlertDialogHelper.showLogoutDialog(fragment.requireContext(), LoginFragmentDialogListener(fragment, 0))
            }
            1 -> {
                fragment.navigateBack()
            }
            2 -> {
                fragment.navigateBack()
            }
            3 -> {
                // Hiding the retry button and showing the spinner before the reload keeps retry
                // from being tapped again while loading.
                fragment.binding.retryBtn.visibility = View.GONE
                fragment.binding.splashProgressBar.visibility = View.VISIBLE
                fragment.viewModel.loadServerDetails(fragment.serverPreferences.serverUrl)
            }
            4 -> {
                // The isAdded check stops a second tap from adding the same sheet fragment again.
                if (!fragment.domainBottomSheet.isAdded) {
                    fragment.domainBottomSheet.show(fragment.childFragmentManager, "domain_bottom_sheet_tag")
                }
            }
            5 -> {
                if (!fragment.messageBottomSheet.isAdded) {
                    val termsMessage = fragment.serverPreferences.termsMessage
                    var termsTitle: String? = fragment.serverPreferences.termsTitle
                    val message: String?
                    if (!TextUtils.isEmpty(termsMessage)) {
                        val mobileTerms =
                            fragment.resources.getString(R.string.login_fragment_mobile_terms_and_conditions_message)
                        message = termsMessage + "\n\n" + mobileTerms
                    } else {
                        // No server-defined terms: fall back to the bundled mobile terms
                        message = fragment.resources.getString(R.string.login_fragment_mobile_terms_and_conditions_message)
                        termsTitle = fragment.resources.getString(R.string.login_fragment_terms_conditions_title)
                    }
                    val sheet = fragment.messageBottomSheet
                    // The arguments are replaced on every show, so the shared sheet never keeps
                    // the text from the terms or privacy view shown before.
                    val bundle = Bundle()
                    bundle.putString("argument_title", termsTitle)
                    bundle.putString("argument_message", message)
                    sheet.arguments = bundle
                    sheet.show(fragment.childFragmentManager, "terms_tag")
                }
            }
            else -> {
                // Privacy title and message come straight from server preferences, with no bundled
                // fallback when they are empty.
                if (!fragment.messageBottomSheet.isAdded) {
                    val sheet = fragment.messageBottomSheet
                    val bundle = Bundle()
                    bundle.putString("argument_title", fragment.serverPreferences.privacyTitle)
                    bundle.putString("argument_message", fragment.serverPreferences.privacyMessage)
                    sheet.arguments = bundle
                    sheet.show(fragment.childFragmentManager, "privacy_tag")
                }
            }
        }
    }
}
