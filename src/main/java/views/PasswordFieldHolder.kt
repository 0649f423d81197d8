package views

/** A revealable row of an account's sheet, under the name that its auto-hide reads. */
typealias PasswordFieldHolder = app.customfield.CustomFieldHolder
