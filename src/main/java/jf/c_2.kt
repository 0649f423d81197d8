package jf

/** The view model initializer, under the short name that the accounts list calls it by. */
typealias c_2 = certificate.ui.ViewModelInitializer
