package preview

import android.view.View
import com.calvodex.pam360.feature.filepreview.FilePreviewActivity

/** The file preview's clicks: 0 closes the screen, 1 opens the file with another app. */
class FilePreviewClickListener(private val activity: FilePreviewActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> activity.finish()
            1 -> activity.dependency.onClick(v)
        }
    }
}
