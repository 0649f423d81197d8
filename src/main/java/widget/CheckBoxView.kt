package widget

/** The "do not show again" check box of the personal categories' prompt. */
typealias CheckBoxView = com.google.android.material.checkbox.MaterialCheckBox
