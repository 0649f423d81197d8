/*
 * This builds the account form from a fields response, or shows a loading state on the swipe
 * refresh, depending on kind. For a response it empties the fields container and adds one view per
 * default field, skipping TOTP fields. The last of those becomes a tags chip view, and each custom
 * field is then inserted just before it. When the password policy is supported, password fields
 * become password items tagged with the field name, so the password check handler can find them.
 * Other fields become field views filled from the view model's fieldValues and wired to
 * text-change callbacks.
 */
package app.formvalidation

import android.view.View
import androidx.lifecycle.g1_2
import app.ui.chips.SwitchingChipWatcher
import app.ui.lambda.SwitchingFunction1
import app.ui.runnable.SwitchingRunnable
import app.util2.CommonUtilsKt
import com.google.android.material.textfield.TextInputLayout
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.PersonalFieldType
import com.calvodex.pam360.data.model.TelnoVanFieldsResponse
import com.memobile.views.ChipsView

/**
 * Acts as an observer. Kind 0 expects a NetworkState; any other kind expects a
 * TelnoVanFieldsResponse. A value of the other type fails the cast.
 */
class TelnoVanFieldsBinder(
    val owner: PersonalAccountsAddFragment,
    val kind: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // This cast is to a non-null type, so a null value throws as well.
                val state = value as NetworkState
                // The refresh indicator spins only while loading; every other state stops it.
                owner.binding.swipeRefresh.isRefreshing = state == NetworkState.LOADING
            }
            else -> {
                val response = value as TelnoVanFieldsResponse
                val defaultFields = response.defaultFields
                val customFields = response.customFields.list
                val mandatoryFieldRegex = PersonalAccountsAddFragment.mandatoryFieldRegex
                owner.updateTotpStatus()
                // All views are removed first, so each response rebuilds the whole form instead of
                // adding to it.
                owner.binding.fieldsContainer.removeAllViews()

                // TOTP fields are dropped before indexing, so index and lastIndex count only the
                // kept fields. For example, with five defaults of which one contains TOTP, indices
                // run 0 to 3 and index 3 becomes the tags view.
                val filteredFields = defaultFields.filter { !it.name.contains("TOTP") }
                for (field in filteredFields.withIndex()) {
                    // The last default field is shown as the tags view
                    if (field.index != filteredFields.lastIndex) {
                        if (owner.productVersionCompat.isPasswordPolicySupported() && field.value.type == PersonalFieldType.PASSWORD) {
                            // An explicit isMandatoryField wins. Only when it is null does the
                            // name regex decide.
                            val isMandatory = field.value.isMandatoryField ?: mandatoryFieldRegex.matches(field.value.name)
                            // Default password items pass null where custom ones pass their
                            // description. A default phone number field is never marked mandatory.
                            val passwordLayoutItem = owner.createPasswordViewItem(
                                field.value.label, field.value.name,
                                null,
                                isMandatory && !owner.isPhoneNumberField(field.value)
                            )
                            passwordLayoutItem.tag = field.value.name
                            owner.binding.fieldsContainer.addView(passwordLayoutItem)
                        } else {
                            // Only the first default field passes true for the fifth flag, whereas
                            // every custom field passes true.
                            val view = owner.createFieldView(
                                field.value.label,
                                field.value.type == PersonalFieldType.PASSWORD,
                                field.value.type == PersonalFieldType.NUMERIC,
                                field.value.type == PersonalFieldType.DATE,
                                field.index == 0, field.value.name
                            )
                            // A field with no stored value starts empty.
                            val fieldValue = owner.viewModel.fieldValues[field.value.name].orEmpty()
                            view.setText(fieldValue)
                            view.setOnTextChanged(SwitchingFunction1(owner, field.index, field.value))
                            // The name match ignores case, so Email or EMAIL also gets the email
                            // validator.
                            val isEmailField = field.value.name.equals("email", true)
                            if (isEmailField) {
                                view.setEmailValidatorRegex(PersonalAccountsAddFragment.emailPattern)
                            }
                            view.setEmailView(isEmailField)
                            // As with password items, a default phone number field is not
                            // mandatory, whatever the flag or the regex says.
                            view.setMandatory((field.value.isMandatoryField ?: mandatoryFieldRegex.matches(field.value.name)) && !owner.isPhoneNumberField(field.value))
                            owner.binding.fieldsContainer.addView(view)
                        }
                    } else {
                        val tagsLayoutView = owner.layoutInflater.inflate(R.layout.layout_tags, null)
                        val topPadding = CommonUtilsKt.dpToPx(owner.requireContext(), 8).toInt()
                        val bottomPadding = CommonUtilsKt.dpToPx(owner.requireContext(), 100).toInt()
                        // The tags view gets 8 dp of padding above and 100 dp below.
                        tagsLayoutView.setPaddingRelative(0, topPadding, 0, bottomPadding)
                        val tagsLayout = tagsLayoutView.findViewById<TextInputLayout>(R.id.tagsLayout)
                        val tagsView = tagsLayoutView.findViewById<ChipsView>(R.id.tagsView)
                        tagsLayout.visibility = View.VISIBLE
                        tagsLayout.hint = field.value.label

                        val fieldValue = owner.viewModel.fieldValues[field.value.name]
                        if (!fieldValue.isNullOrEmpty()) {
                            // The stored value is split on commas and empty pieces are dropped.
                            // For example, "a,,b," gives a and b.
                            val values = fieldValue.split(",")
                                .asSequence()
                                .filter { it.isNotEmpty() }
                                .toList()
                            // Chips are added by a runnable posted to the tags view, so they are
                            // set on a later pass rather than during this build.
                            tagsView.post(SwitchingRunnable(tagsView, values, owner, 12))
                        }
                        // The chip watcher gets the field, so chip changes can be tied to this
                        // field's name.
                        tagsView.setMChipWatcher(SwitchingChipWatcher(25, owner, field.value))
                        tagsLayoutView.tag = "tags_view"
                        owner.binding.fieldsContainer.addView(tagsLayoutView)
                    }
                }
                // Custom fields are inserted before the tags view
                for (field in customFields.withIndex()) {
                    if (owner.productVersionCompat.isPasswordPolicySupported() && field.value.type == PersonalFieldType.PASSWORD) {
                        val isMandatory = field.value.isMandatoryField ?: mandatoryFieldRegex.matches(field.value.name)
                        val passwordLayoutItem = owner.createPasswordViewItem(field.value.label, field.value.name, field.value.description, isMandatory)
                        passwordLayoutItem.tag = field.value.name
                        // Inserting at childCount - 1 keeps the tags view last, and custom fields
                        // keep their response order. If no default field was kept, the container
                        // is empty and an index of -1 appends instead.
                        owner.binding.fieldsContainer.addView(passwordLayoutItem, owner.binding.fieldsContainer.childCount - 1)

                    } else {
                        val view = owner.createFieldView(
                            field.value.label,
                            field.value.type == PersonalFieldType.PASSWORD,
                            field.value.type == PersonalFieldType.NUMERIC,
                            field.value.type == PersonalFieldType.DATE,
                            true, field.value.name
                        )
                        val rawValue = field.value.value
                        // A comma separated value lists the drop down choices
                        val dropDownValue = rawValue.trimEnd(',').split(",")
                        // For example, "a,b," trims to "a,b" and gives two choices, so a drop down
                        // is used. "a" or an empty value gives one element, so a plain field is
                        // used.
                        if (dropDownValue.size > 1) {
                            view.setDropDownView(true)
                            view.setDropDownList(dropDownValue.toTypedArray())
                            val fieldValue = owner.viewModel.fieldValues[field.value.name].orEmpty()
                            view.setText(fieldValue)
                        } else {
                            val fieldValue = owner.viewModel.fieldValues[field.value.name]
                            // The response's value is copied into fieldValues only when nothing is
                            // stored and it is not empty, so stored input wins over the response
                            // default.
                            if (fieldValue == null && rawValue.isNotEmpty()) {
                                owner.viewModel.fieldValues[field.value.name] = rawValue
                            }
                            view.setText(fieldValue ?: rawValue)
                        }
                        view.setHelperText(field.value.description)
                        // Custom fields get a different text-change callback, which also receives
                        // the default fields list.
                        view.setOnTextChanged(g1_2(owner, defaultFields, field.index, field.value))
                        view.setMandatory(field.value.isMandatoryField ?: mandatoryFieldRegex.matches(field.value.name))
                        owner.binding.fieldsContainer.addView(view, owner.binding.fieldsContainer.childCount - 1)
                    }
                }
            }
        }
    }

}
