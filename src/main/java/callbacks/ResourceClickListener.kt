package callbacks

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.calvodex.pam360.util.ResourceFilter

/** The host of the resource list: it opens a resource's accounts. */
interface ResourceClickListener {
    fun openResourceFilter(
        context: Context,
        resourceId: String,
        resourceName: String,
        resourceFilter: ResourceFilter,
        position: Int,
        launcher: ActivityResultLauncher<Intent>?
    )
}
