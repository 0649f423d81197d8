package app.files

import android.content.Context

/** The app's files (the server's logo among them), in the app's private storage. */
class FileUtil(val context: Context)
