package openwith

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.calvodex.pam360.feature.filepreview.FilePreviewActivity
import filepreview.FilePreviewCallback

/** Kind 3: "open with" for the previewed file, a view intent that lets the viewer app read it. */
class OpenWithClickListener(private val uri: Uri, private val mimeType: String?, private val activity: FilePreviewActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            3 -> try {
                activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            } catch (e: ActivityNotFoundException) {
                FilePreviewCallback(activity, 1)(e)
            }
        }
    }
}
