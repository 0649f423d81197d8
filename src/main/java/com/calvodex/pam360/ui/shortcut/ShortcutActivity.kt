package com.calvodex.pam360.ui.shortcut

import dagger.hilt.android.AndroidEntryPoint

/**
 * The screen that launcher shortcuts and widgets open with a "shortcut_destination" extra. When it
 * resumes, the Application sends the user through sign-in, which carries the destination on.
 */
@AndroidEntryPoint
class ShortcutActivity : Hilt_ShortcutActivity()
