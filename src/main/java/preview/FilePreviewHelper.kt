package preview

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** Where a previewed file is kept: the app's cache, shared with viewer apps through PamFileProvider. */
class FilePreviewHelper(private val context: Context) {

    /** Writes [bytes] under the file's own name (no folders) and returns its content URI. */
    fun save(fileName: String, bytes: ByteArray): Uri {
        val file = File(File(context.cacheDir, "previews").apply { mkdirs() }, File(fileName).name)
        file.writeBytes(bytes)
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    }
}
