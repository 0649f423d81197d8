/*
 * An empty subclass of the AndroidX FileProvider that inherits all of its content-URI behavior.
 */
package com.calvodex.pam360.ui.filePreview

import androidx.core.content.FileProvider

class PamFileProvider : FileProvider()
