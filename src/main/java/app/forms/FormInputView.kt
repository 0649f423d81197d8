package app.forms

/** A form field, under the name that the form's check reads. */
typealias FormInputView = com.calvodex.pam360.feature.common.view.MultiTypeTextInput
