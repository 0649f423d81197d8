package common

/** The back-press handler, under the name that the accounts list imports. */
typealias BackPressHandler = app.common.BackPressHandler
