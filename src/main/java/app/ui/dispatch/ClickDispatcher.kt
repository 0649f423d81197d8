/*
 * Routes every click for the views that register it through a single View.OnClickListener. The
 * caller picks a kind and passes two objects, and onClick casts them to the types that kind
 * expects before acting on them. Most kinds just pass the data to a callback held by an adapter.
 * Others copy a custom field to the clipboard, leave search mode, run dialog actions, reset the
 * SAML page, switch the passphrase screen to its forgot flow, or request an OTP. Only the TOTP
 * reveal branch keeps state between clicks, and it keeps it on the fragment (isTotpShown,
 * totpRefreshJob) so that a later click can stop what an earlier one started.
 */
package app.ui.dispatch

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.calvodex.pam360.R
import com.calvodex.pam360.core.zennonix.TOTP
import com.calvodex.pam360.data.model.CSRListDetail
import com.calvodex.pam360.data.model.CertMeta
import com.calvodex.pam360.data.db.OrgDetail
import com.calvodex.pam360.data.model.SSHKeyDetail
import com.calvodex.pam360.data.model.CustomFieldDetail
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.data.model.ResourceMeta
import app.listeners.AccountDetailsBottomSheet
import app.accountdetails.TextInverseBindingListener2
import app.analytics.AnalyticsTracker
import app.certs.CertsAdapter
import app.certs.CertsFragment
import app.util.AvatarUtils
import app.csr.CsrFragment
import app.csr.CsrListAdapter
import app.databinding.PasswordRevealHolder
import domain.search.DomainAdvancedSearchFilter
import kmp.create.KmpCreateFragment
import kmp.create.KmpDialogAction
import app.kmpcreate.KmpCreateBinding
import app.lists.DomainSearchAdapter
import app.login.ui.LoginFragment
import app.login.ui.PassphraseFragment
import app.login.PassphraseMode
import app.login.ui.SamlLoginFragment
import loginbinding.SamlFragmentBinding
import app.login.LoginStep
import app.session2.OrganizationListAdapter
import app.formvalidation.PersonalViewModel
import app.personal.categories.PersonalCategoriesAdapter
import ui.personal.details.PersonalAccountDetailsFragment
import app.personalaccounts.PersonalAccountsAdapter
import app.resources.ResourceGroupsController
import app.search.SearchBarBinding
import app.spinner.SpinnerAdapter
import app.spinner.SpinnerViewHolder
import app.ui.lambda.SshKeysAdapter
import app.ui.lambda.SshKeysFragment
import app.util2.clearText
import app.util2.matchesRegex
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Shared click listener: [kind] selects the action that is run with [target] and [data].
 */
class ClickDispatcher(
    val kind: Int,
    val target: Any,
    val data: Any,
) : View.OnClickListener {
    /**
     * Each kind implies fixed types for target and data, so a mismatched pair throws
     * ClassCastException here. A kind without a branch does nothing.
     */
    override fun onClick(v: View) {
        when (kind) {
            // Kind 0 has no named constant; TelnoVanAdapter passes it for each bound row.
            0 -> (target as TelnoVanAdapter).let { (it.itemClickListener)(data as TelnoVanDetails) }
            KIND_SSH_COPY -> (target as AccountDetailsBottomSheet).let { sheet ->
                val customField = data as CustomFieldDetail
                // Uses the field's label and value as they are, so the clipboard gets the value
                // with the label as its description.
                AvatarUtils.copyToClipboard(sheet.requireContext(), customField.customFieldLabel, customField.customFieldValue)
            }
            KIND_CERT_COPY -> (target as TextInverseBindingListener2).let { sheet ->
                val customField = data as CustomFieldDetail
                AvatarUtils.copyToClipboard(sheet.requireContext(), customField.customFieldLabel, customField.customFieldValue)
            }
            // This branch and the other row-click branches pass the row's object on unchanged to a
            // function property of the adapter, so the adapter's owner decides what a click means.
            KIND_CERTS_ITEM -> (target as CertsAdapter).let { (it.clickCallback)(data as CertMeta) }
            KIND_SSH_ITEM -> (target as SshKeysAdapter).let { (it.clickCallback)(data as SSHKeyDetail) }
            KIND_CSR_ITEM -> (target as CsrListAdapter).let { (it.clickCallback)(data as CSRListDetail) }
            KIND_ACCOUNTS_ITEM -> (target as PersonalAccountsAdapter).let { (it.onItemClick)(data as PersonalAccountDetails) }
            KIND_RESOURCES -> (target as ResourceGroupsController).let { c ->
                val resource = data as ResourceMeta
                // A resource with no account count is reported as 0 accounts instead of passing
                // null on.
                c.listener.onResourceSelected(resource.noOfAccounts ?: 0, resource.resourceId, resource.resourceName)
            }
            KIND_ORG_PICK -> (target as OrganizationListAdapter).let { (it.itemClickListener)(data as OrgDetail) }
            KIND_SPINNER -> (target as SpinnerAdapter).let { adapter ->
                (data as SpinnerViewHolder).let { vh -> adapter.clickListener?.invoke(vh.bindingAdapterPosition) }
            }

            // The query text is cleared before search mode is turned off, so the fragment leaves
            // search mode with an empty query.
            KIND_SEARCH_CLOSE -> (target as SearchBarBinding).let { searchBar ->
                searchBar.searchInput.setText("")
                (data as CertsFragment).setSearchMode(false)
            }
            KIND_SSH_SEARCH_CLOSE -> (target as SearchBarBinding).let { searchBar ->
                searchBar.searchInput.setText("")
                (data as SshKeysFragment).setSearchMode(false)
            }
            KIND_CSR_SEARCH_CLOSE -> (target as SearchBarBinding).let { searchBar ->
                searchBar.searchInput.setText("")
                (data as CsrFragment).setSearchMode(false)
            }
            KIND_TOTP_REVEAL -> (target as PasswordRevealHolder).let { holderRef ->
                (data as PersonalAccountDetailsFragment).run {
                    // The toggle's showPassword state decides the direction: a hidden code starts
                    // the refresh loop and a shown code stops it and masks the field again.
                    if (!holderRef.passwordToggle.showPassword) {
                        isTotpShown = true
                        holderRef.progressBar.visibility = View.VISIBLE
                        holderRef.copyButton.visibility = View.VISIBLE
                        val totp = TOTP.PERSONAL_GENERATED
                        AnalyticsTracker.trackEvent(totp.name, TOTP::class.java.simpleName, HashMap())
                        // The job is kept on the fragment so that the hide branch can cancel it;
                        // because it runs in lifecycleScope, it also stops when that lifecycle is
                        // destroyed.
                        totpRefreshJob = lifecycleScope.launch {
                            do {
                                populateTOTP(holderRef)
                                // Despite its name, secondsLeft is the number of seconds already
                                // gone in the current 30-second window; at 1000012.300 s it is
                                // 1000012 % 30 = 22.
                                val secondsLeft = (System.currentTimeMillis() / 1000) % 30
                                // Continuing that example, (30 − 22) × 1000 − 300 + 1000 = 8700
                                // ms, so the loop wakes at 1000021.000 s, one second after the
                                // window boundary at 1000020, and fetches the code for the new
                                // window.
                                val timeDelay = ((30 - secondsLeft) * 1000) - System.currentTimeMillis() % 1000 + 1000
                                delay(timeDelay)
                            } while (true)
                        }
                    } else {
                        isTotpShown = false
                        holderRef.progressBar.visibility = View.GONE
                        holderRef.copyButton.visibility = View.GONE
                        // Cancelling stops the loop at its next delay, so populateTOTP is not
                        // called again after the code has been masked.
                        totpRefreshJob?.cancel()
                        holderRef.passwordText.setTextColor(AvatarUtils.getPrimaryTextColor(requireContext()))
                        holderRef.passwordText.clearAnimation()
                        // The placeholder is a fixed eight asterisks, so the masked field does not
                        // show how long the code is.
                        maskedTextSetter(holderRef, false, SpannableStringBuilder("********"))
                    }
                }
            }
            KIND_CATEGORIES_ITEM -> (target as PersonalCategoriesAdapter).let { (it.itemClickCallback)(data as TelnoVanDetails) }
            KIND_DOMAIN_FILTER -> (target as DomainSearchAdapter).let { (it.filterCallback)(data as DomainAdvancedSearchFilter) }
            // Every dialog-action kind clears the input first and then runs the action, so the
            // action always sees an empty form.
            KIND_SSH_CREATE_HELP -> (target as KmpCreateFragment).let { fragment ->
                fragment.clearInput()
                (data as KmpDialogAction)()
            }
            // Here the name field takes focus instead of the form being cleared, and then the
            // action runs.
            KIND_SSH_CREATE_NAME_END -> (target as KmpCreateBinding).let { binding ->
                binding.nameField.requestFocus()
                (data as KmpDialogAction)()
            }
            KIND_CERT_UPLOAD_HELP -> (target as KmpCreateFragment).let { fragment ->
                fragment.clearInput()
                (data as KmpDialogAction)()
            }


            KIND_KMP_CLEAR_INPUTS -> (target as KmpCreateFragment).let { fragment ->
                fragment.clearInput()
                (data as KmpDialogAction)()
            }

            KIND_RESTORE_PASSPHRASE -> (target as KmpCreateFragment).let { fragment ->
                fragment.clearInput()
                (data as KmpDialogAction)()
            }

            KIND_SAML_RELOAD -> (target as SamlFragmentBinding).let { samlFragmentBinding ->
                samlFragmentBinding.webView.reload()
                (data as SamlLoginFragment).setErrorState(null, false)
            }

            KIND_PASSPHRASE_FORGOT -> (target as PassphraseFragment).let { passphraseFragment ->
                val forgotButton = data as MaterialButton
                // A new Bundle replaces the fragment's arguments, so any earlier arguments are
                // dropped and only the forgot flag is left.
                val bundle = Bundle()
                bundle.putBoolean("arg_passphrase_forgot_event", true)
                passphraseFragment.arguments = bundle
                // The mode and the UI are changed together: the re-enter field appears, the hint
                // and button text become the new-passphrase ones, and the typed value is cleared
                // so that an old passphrase is not carried into the new one.
                passphraseFragment.viewModel.mode = PassphraseMode.FORGOT
                passphraseFragment.binding.reEnterPassphraseLayout.visibility = View.VISIBLE
                passphraseFragment.binding.passphraseLayout.hint =
                    passphraseFragment.getString(R.string.passphrase_fragment_new_passphrase_edittext_hint)
                passphraseFragment.binding.passphraseField.clearText()
                passphraseFragment.binding.submitButton.setText(R.string.save_button_text)
                forgotButton.visibility = View.GONE
            }

            KIND_SEND_OTP -> (target as PersonalViewModel).let { viewModel ->
                val customFieldName = data as String
                // The policy is looked up by the field name, and a missing key becomes the string
                // "null" through Kotlin's toString on a nullable value.
                val policy = viewModel.policyMap[customFieldName].toString()
                viewModel.generateAndSendOTP(policy, customFieldName)
            }

        }
    }

    /**
     * These values are only matched in onClick, so each caller must pass the constant that fits
     * the target and data types it supplies.
     */
    companion object {
        const val KIND_SPINNER = 1
        const val KIND_RESOURCES = 2
        const val KIND_CERTS_ITEM = 3
        const val KIND_SEARCH_CLOSE = 4
        const val KIND_SSH_CREATE_HELP = 5
        const val KIND_CERT_UPLOAD_HELP = 6
        const val KIND_SSH_CREATE_NAME_END = 7
        const val KIND_KMP_CLEAR_INPUTS = 8
        const val KIND_RESTORE_PASSPHRASE = 9
        const val KIND_CSR_ITEM = 10
        const val KIND_CSR_SEARCH_CLOSE = 11
        const val KIND_PASSPHRASE_FORGOT = 14
        const val KIND_SAML_RELOAD = 15
        const val KIND_SSH_ITEM = 16
        const val KIND_SSH_SEARCH_CLOSE = 17
        const val KIND_ORG_PICK = 18
        const val KIND_SEARCH_ACTION = 19
        const val KIND_SSH_COPY = 20
        const val KIND_CERT_COPY = 21
        const val KIND_ACCOUNTS_ITEM = 22
        const val KIND_SEND_OTP = 23
        const val KIND_FEEDBACK_REMOVE = 24
        const val KIND_TOTP_REVEAL = 25
        const val KIND_CATEGORIES_ITEM = 26
        const val KIND_DOMAIN_FILTER = 27
    }
}
