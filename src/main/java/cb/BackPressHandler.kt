package cb

/** A screen that handles the back press itself, under the name that the personal area reads. */
typealias BackPressHandler = app.common.BackPressHandler
