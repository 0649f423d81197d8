/*
 * Holds a picked image's URIs, name, size text and optional thumbnail; being a data class,
 * equality and copy use only the five constructor values.
 */
package app.attachment

import android.graphics.Bitmap
import android.net.Uri

data class ImageAttachment(val uri: Uri,
                           val imageName: String,
                           val imageSize: String,
                           val imageThumb: Bitmap?,
                           val originalUri: Uri) {

    // Copies of the constructor values; not part of equality
    val fileName: String = imageName
    var fileSize: String = imageSize
    var thumbnail: Bitmap? = imageThumb
}
