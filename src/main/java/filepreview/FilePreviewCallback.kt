/*
 * Reacts to results on the file preview screen, with behaviour chosen by a kind code fixed at
 * construction. With kind 0 it takes a Result2 load result and toggles the progress bar. It then
 * shows an error placeholder, or on success picks a file icon from the content resolver's MIME
 * type and wires the open-with button. With any other kind it treats the input as an
 * ActivityNotFoundException and shows a toast.
 */
package filepreview

import android.content.ActivityNotFoundException
import android.net.Uri
import android.widget.Toast
import androidx.core.view.isVisible
import com.calvodex.pam360.R
import com.calvodex.pam360.feature.filepreview.FilePreviewActivity
import openwith.OpenWithClickListener
import app.result.ApiError
import app.result.ApiLoading
import app.result.NetworkFailure
import app.result.Result2
import app.result.SuccessResult

/**
 * Usable wherever an (Any?) -> Unit is expected; the input is cast without checks, so a value that
 * does not match the kind throws ClassCastException.
 */
class FilePreviewCallback(
    private val activity: FilePreviewActivity,
    private val kind: Int
) : Function1<Any?, Unit> {

    override operator fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val resourceUri = result as Result2<*>
                // Visible only while loading; any error, failure or success result hides it.
                activity.binding.progressBar.isVisible = resourceUri is ApiLoading

                if (resourceUri is ApiError) {
                    activity.setPlaceholderState(R.drawable.ic_something_went_wrong, resourceUri.message, true)
                } else if (resourceUri is NetworkFailure) {
                    activity.setPlaceholderState(R.drawable.no_internet_image, resourceUri.message, true)
                } else if (resourceUri is SuccessResult) {
                    val uri = resourceUri.data as Uri
                    val mimeType = activity.contentResolver.getType(uri) ?: "*/*"
                    activity.setPlaceholderState(R.drawable.no_data_image, null, false)
                    activity.binding.fileIcon.apply {
                        isVisible = true
                        setImageResource(
                            when {
                                // The first match wins, e.g. "application/pdf" gives ic_pdf and
                                // "image/jpeg" gives ic_png.
                                mimeType.contains("pdf") -> R.drawable.ic_pdf
                                mimeType.contains("image") -> R.drawable.ic_png
                                mimeType.contains("zip") -> R.drawable.ic_zip
                                else -> R.drawable.ic_file
                            }
                        )
                    }
                    activity.binding.openWithButton.isVisible = true
                    // The listener is replaced only on success, so it carries the uri and MIME
                    // type resolved just above.
                    activity.dependency = OpenWithClickListener(uri, mimeType, activity, 3)
                }
            }
            else -> {
                val exception = result as ActivityNotFoundException
                Toast.makeText(activity, activity.getString(R.string.file_preview_activity_open_with_failure_prompt), Toast.LENGTH_SHORT).show()
            }
        }
    }

}
