package app.login.ui

/** The plain fragment base under the name that the personal account form imports. */
typealias BaseFragment = base.BaseFragment
