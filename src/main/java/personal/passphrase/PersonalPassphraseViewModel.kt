package personal.passphrase

/** The passphrase step's view model, under the name that the step's package reads. */
typealias PersonalPassphraseViewModel = com.calvodex.pam360.ui.personal.passphrase.PersonalPassphraseViewModel
