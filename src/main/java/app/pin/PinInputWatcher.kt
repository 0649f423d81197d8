/*
 * Reacts to edits in a text field and routes them by the mode number to one target, which is cast
 * when an event arrives. Mode 1 calls a no-argument function, and any mode other than 0, 1 or 2
 * calls a ChangeListener, both on every text change. Mode 0 updates a PinDialogFragment's continue
 * button and description after each edit. Mode 2 turns comma-terminated text in a ChipsView into
 * chips. A target that does not match its mode makes the cast throw at the first edit.
 */
package app.pin

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.calvodex.pam360.R
import com.memobile.views.ChipsView
import listener.ChangeListener

class PinInputWatcher(private val target: Any?, private val mode: Int) : TextWatcher {

    override fun beforeTextChanged(
        sequence: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        // Mode 1 casts to a non-null function type, so a null target throws here, while the
        // fallback branch uses a nullable cast and simply skips a null listener.
        when (mode) {
            0 -> {}

            1 -> {
                (target as () -> Unit).invoke()
            }

            2 -> {}

            else -> {
                (target as ChangeListener?)?.onChanged()
            }
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            0 -> {
                afterPinTyped(target as PinDialogFragment)
            }

            2 -> {
                afterChipsInput(target as ChipsView, editable)
            }

            else -> {}
        }
    }

    private fun resetInputText(editable: Editable) {
        // all logic is implemented in afterTextChanged()
    }

    private fun clearInputHint(editable: Editable) {
        // all logic is implemented in afterTextChanged()
    }

    private fun beforePinTyped(start: Int, before: Int, count: Int, sequence: CharSequence) {
        // all logic is implemented in afterTextChanged()
    }

    private fun onPinTyped(start: Int, before: Int, count: Int, sequence: CharSequence) {
        // all logic is implemented in afterTextChanged()
    }

    /**
     * Decides whether the continue button may be used by comparing the typed PIN length with
     * mMinPinLength, together with the dialog's current stage; isSecondaryButtonEnabled and the
     * button itself are always set together.
     */
    private fun afterPinTyped(dialog: PinDialogFragment) {
        val inputText = dialog.mPassword.text.toString()
        if (inputText.length < dialog.mMinPinLength) {
            // disable continue button and update notice message
            when (dialog.mStage) {
                // Stages ENTRY and CHANGE_ENTRY_VERIFICATION only fall through to disabling the
                // button; any stage not listed returns and leaves the button as it was.
                PasswordStage.ENTRY -> {}

                PasswordStage.CONFIRMATION -> {
                    if (inputText.isEmpty()) {
                        // An EditText description carries its text as a hint, so the hint is
                        // cleared there and the text is cleared for other views.
                        if (dialog.mPinRequestDescription is EditText) {
                            dialog.mPinRequestDescription.hint = ""
                        } else {
                            dialog.mPinRequestDescription.text = ""
                        }
                    } else {
                        // restore description text if overwritten
                        if (dialog.mPinRequestDescription !is EditText) {
                            // With min 4 and max 4 the fixed-length wording is shown with 4 filled
                            // in; with min 4 and max 6 the minimum-length wording is shown
                            // instead.
                            if (dialog.mMinPinLength == dialog.mMaxPinLength) {
                                dialog.mPinRequestDescription.text = String.format(
                                    dialog.resources.getString(R.string.pin_length_description),
                                    dialog.mMinPinLength
                                )
                            } else {
                                dialog.mPinRequestDescription.text = String.format(
                                    dialog.resources.getString(R.string.min_pin_length_description),
                                    dialog.mMinPinLength
                                )
                            }
                        }
                    }
                }

                PasswordStage.CHANGE_ENTRY_VERIFICATION -> {}

                else -> return
            }

            dialog.isSecondaryButtonEnabled = false
            dialog.mSecondDialogButton.isEnabled = false
        } else {
            // enable continue button
            when (dialog.mStage) {
                PasswordStage.ENTRY -> {
                    // During ENTRY the button is enabled only once istimeOutComplete is true;
                    // while the timeout is still running, a long enough PIN leaves the button
                    // unchanged.
                    if (dialog.istimeOutComplete) {
                        dialog.isSecondaryButtonEnabled = true
                        dialog.mSecondDialogButton.isEnabled = true
                    }
                }

                PasswordStage.CONFIRMATION -> {
                    if (dialog.mPinRequestDescription !is EditText) {
                        dialog.mPinRequestDescription.text = dialog.resources.getString(R.string.continue_to_pin_confirmation_text)
                    }
                    dialog.isSecondaryButtonEnabled = true
                    dialog.mSecondDialogButton.isEnabled = true
                }

                PasswordStage.CHANGE_ENTRY_VERIFICATION -> {
                    dialog.isSecondaryButtonEnabled = true
                    dialog.mSecondDialogButton.isEnabled = true
                }

                else -> return
            }
        }
    }

    private fun onPinDeleted(start: Int, before: Int, count: Int, sequence: CharSequence) {
        // all logic is implemented in afterTextChanged()
    }

    private fun beforeChipsInput(start: Int, count: Int, before: Int, sequence: CharSequence) {
        // all logic is implemented in afterTextChanged()
    }

    private fun onChipsInput(start: Int, before: Int, count: Int, sequence: CharSequence) {
        // all logic is implemented in afterTextChanged()
    }

    /**
     * Works on the text after the last chip, which starts at lastChipEnd, and acts only when the
     * last character is a comma.
     */
    private fun afterChipsInput(chipsView: ChipsView, editable: Editable?) {
        if (editable == null) return

        // if a chip is currently selected, deselect it and show cursor
        val currentChipsSpan = chipsView.selectedChip
        if (currentChipsSpan != null) {
            chipsView.selectChip(currentChipsSpan, false)
            chipsView.selectedChip = null
            chipsView.isCursorVisible = true
        }

        when {
            editable.isNotEmpty() && editable.last() == ',' -> {
                when {
                    // A comma typed directly after the last chip, or as the only character, would
                    // make an empty chip, so it is removed: with lastChipEnd 5 and length 6,
                    // delete(5, 6) leaves just the chips.
                    chipsView.lastChipEnd < editable.length && (editable.length == 1 || editable.length - chipsView.lastChipEnd == 1) -> {
                        editable.delete(chipsView.lastChipEnd, editable.length)
                    }

                    // If the text is shorter than lastChipEnd, a space is appended and lastChipEnd
                    // moves to the new text end so later input starts after it.
                    chipsView.lastChipEnd > editable.length -> {
                        chipsView.text.append(' ')
                        chipsView.lastChipEnd = chipsView.text.length
                    }

                    else -> {
                        // add new chip from the text typed before the comma
                        val string = editable.subSequence(chipsView.lastChipEnd, editable.length - 1).toString()
                        // With lastChipEnd 5 and text of length 9, characters 5 to 7 become the
                        // chip and the trailing comma at index 8 is left out.
                        ChipsView.addChip(chipsView, string)
                    }
                }
            }
        }
    }

    private fun onChipsDeleted(start: Int, before: Int, count: Int, sequence: CharSequence) {
        // all logic is implemented in afterTextChanged()
    }
}
