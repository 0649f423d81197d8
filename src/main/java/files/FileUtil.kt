package files

/** The app's files helper under the name that the personal categories import. */
typealias FileUtil = app.files.FileUtil
