package ui

/** A screen that handles the back press itself, under the name that the personal categories import. */
typealias OnBackPressedListener = app.common.BackPressHandler
