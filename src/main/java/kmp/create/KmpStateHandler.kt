/*
 * Applies observed form state to the create screen, with selector choosing the source. For
 * selector 0 it maps the request status to the UI. LOADING hides the keyboard and locks the form.
 * SUCCESS locks the form, sets result code 100, marks the fragment completed and triggers back
 * navigation. FAILED or NETWORK_ERROR unlock the form, hide the loading overlay, show the done
 * button and toast the state's message. Selectors 1 and other values write the chosen
 * keystore-type or validity name into its text field.
 */
package kmp.create

import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.calvodex.kmp.feature.create.KeyStoreType
import com.calvodex.pam360.util.ValidityType
import com.calvodex.pam360.util.NetworkState
import app.util.AvatarUtils.hideKeyboard
import app.util2.showShortToast

internal class KmpStateHandler(private val selector: Int, private val fragment: KmpCreateFragment) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (selector) {
            0 -> {
                // A null state is ignored, and NOTHING and EMPTY change nothing.
                val state = p1 as NetworkState?
                if (state != null) {
                    when (state) {
                        NetworkState.SUCCESS -> {
                            val activity = fragment.requireActivity()
                            fragment.setFormEnabled(false)
                            // The result is set before back navigation, so it is already in place
                            // if that navigation finishes the activity.
                            activity.setResult(100)
                            fragment.isCompleted = true
                            activity.onBackPressedDispatcher.onBackPressed()
                        }
                        NetworkState.FAILED, NetworkState.NETWORK_ERROR -> {
                            fragment.isCompleted = false
                            fragment.setFormEnabled(true)
                            fragment.binding.loadingLayout.dimmer.isGone = true
                            fragment.binding.kmpDoneBtn.isVisible = true
                            fragment.binding.loadingLayout.dialogView.isInvisible = true
                            // The message was written onto the state by the request coroutine, so
                            // a null network message shows as an empty toast.
                            fragment.requireContext().showShortToast(state.message)
                        }
                        NetworkState.LOADING -> {
                            val currentFocus = fragment.requireActivity().currentFocus
                            if (currentFocus != null) {
                                hideKeyboard(currentFocus)
                            }
                            fragment.setFormEnabled(false)
                        }
                        NetworkState.NOTHING -> {
                        }
                        NetworkState.EMPTY -> Unit
                    }
                }
            }
            1 -> {
                // p1 must be a non-null Int within the keystore types, or the cast or the lookup
                // throws.
                val index = p1 as Int
                fragment.binding.keystoreTypeText.text = KeyStoreType.entries[index].type
            }
            else -> {
                val index = p1 as Int
                fragment.binding.validityTypeText.text = fragment.getString(ValidityType.entries[index].displayNameRes)
            }
        }
    }
}
