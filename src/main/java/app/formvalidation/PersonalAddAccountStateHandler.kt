/*
 * This observer handles save states and password check states for the add-account fragment, chosen
 * by kind. Kind 0 takes the NetworkState of a save: loading toggles the dialog, success posts a
 * fragment result and leaves the screen, and failure restores the form and shows the message. Any
 * other kind takes a pair of a field name and a NetworkState from a password policy check. It
 * shows the progress, the error or the pass on the password view tagged with that name.
 */
package app.formvalidation

import android.view.View
import app.ui.bundle.BundleUtils
import app.util2.CommonUtilsKt
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import com.memobile.views.MultiDrawableTextInputLayout
import kotlin.Pair

class PersonalAddAccountStateHandler(
    val fragment: PersonalAccountsAddFragment,
    val viewModel: PersonalViewModel,
    val kind: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // The cast is to a nullable type, so a null value passes and is then ignored.
                val state = value as NetworkState?
                if (state != null) {
                    when (state) {
                        NetworkState.LOADING -> {
                            fragment.toggleDialogVisibility()
                        }
                        NetworkState.SUCCESS -> {
                            val result = fragment.parentFragmentManager
                            // In edit mode the bundle carries the account details, with ACCOUNTID
                            // added, as a string. In add mode it carries only true.
                            if (fragment.isEditMode) {
                                val bundle = fragment.viewModel.buildAccountDetails(false)
                                bundle.addProperty("ACCOUNTID", fragment.viewModel.accountId)
                                result.setFragmentResult("personal_add_account_fragment_edit_request_key", BundleUtils.bundleOf("personal_add_account_fragment_result_bundle_key" to bundle.toString()))
                            } else {
                                result.setFragmentResult("personal_add_account_fragment_add_request_key", BundleUtils.bundleOf("personal_add_account_fragment_result_bundle_key" to true))
                            }
                            // The flag is set before the back press is dispatched, so the
                            // fragment's handling of that press already sees it as true.
                            fragment.backPressPromptShown = true
                            fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
                        }
                        // FAILED and NETWORK_ERROR are handled alike. The state's own message
                        // becomes the toast text.
                        NetworkState.FAILED, NetworkState.NETWORK_ERROR -> {
                            // On failure the flag goes back to false while the form stays open.
                            fragment.backPressPromptShown = false
                            fragment.binding.loadingDialog.dimmer.visibility = View.GONE
                            fragment.binding.doneBtn.visibility = View.VISIBLE
                            fragment.binding.loadingDialog.dialogView.visibility = View.INVISIBLE
                            CommonUtilsKt.showShortToast(fragment.requireContext(), state.message)
                            CommonUtilsKt.clearLiveDataValue(viewModel.saveState)
                        }
                        else -> {}
                    }
                }
            }
            else -> {
                // This records, by field name, each field whose check has finished with success or
                // failure. A loading state leaves it unchanged.
                val viewState = viewModel.checkedPasswordFields
                val statePair = value as Pair<*, *>?
                if (statePair != null) {
                    // The progress view is shown only while the check is loading. Success, failure
                    // and any other state hide it.
                    fragment.binding.passwordCheckProgress.root.visibility = if (statePair.second === NetworkState.LOADING) View.VISIBLE else View.GONE
                    when (statePair.second) {
                        NetworkState.SUCCESS -> {
                            // The view is found by its tag, which is the field name set when the
                            // password item was added to the container.
                            val fieldView = fragment.binding.fieldsContainer.findViewWithTag<View>(statePair.first as String)
                            val customLayout = fieldView.findViewById<MultiDrawableTextInputLayout>(R.id.customPasswordLayout)
                            customLayout.isErrorEnabled = false
                            // The pass is kept where the submit reads it, so the form submitted again saves.
                            viewModel.passwordPolicyResults[statePair.first as String] = true
                            // Clicking done here is the second submit, and it happens only while
                            // isFirstLoad is still true.
                            if (fragment.isFirstLoad) {
                                fragment.binding.doneBtn.callOnClick()
                            }
                            viewState[statePair.first as String] = true
                        }
                        NetworkState.FAILED, NetworkState.NETWORK_ERROR -> {
                            val fieldView = fragment.binding.fieldsContainer.findViewWithTag<View>(statePair.first as String)
                            val customLayout = fieldView.findViewById<MultiDrawableTextInputLayout>(R.id.customPasswordLayout)
                            customLayout.isErrorEnabled = true
                            customLayout.error = (statePair.second as NetworkState).message
                            // A failure ends the first load, so later passes no longer click done
                            // on their own.
                            if (fragment.isFirstLoad) {
                                fragment.isFirstLoad = false
                            }
                            viewState[statePair.first as String] = true
                        }
                        else -> {}
                    }
                }
            }
        }
    }

}
