/*
 * Opens FilePreviewActivity for a custom file field of an account on StandInServer and checks what
 * the download shows. preview signs in, then starts the activity with the file name, account id,
 * resource id and column name. The column decides the outcome: KEYFILE downloads a file, while
 * NOSUCH is refused with the server's message.
 */
package app.web

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.feature.filepreview.FilePreviewActivity
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pamserver.StandInServer
import pamserver.StandInServer.waitUntil

/** The file preview: a file field is downloaded, its type shown, and "open with" hands it on. */
@RunWith(PamTestRunner::class)
class FilePreviewTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    private fun preview(column: String): FilePreviewActivity {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        val intent = Intent(app, FilePreviewActivity::class.java).putExtra("extra_file_name", "backup.key")
            .putExtra("extra_account_id", "1011").putExtra("extra_resource_id", "101").putExtra("extra_custom_field_column_name", column)
        return Robolectric.buildActivity(FilePreviewActivity::class.java, intent).setup().get()
    }

    @Test
    fun aDownloadedFileShowsItsTypeAndOpensWithAnotherApp() {
        val activity = preview("KEYFILE")
        waitUntil { activity.binding.openWithButton.visibility == View.VISIBLE }
        // The .key file gets the generic file icon, checked by the resource the drawable was
        // created from.
        assertEquals(R.drawable.ic_file, shadowOf(activity.binding.fileIcon.drawable).createdFromResId)
        activity.binding.filePreviewFabOpenWithOptions.performClick()
        // The open-with button starts an ACTION_VIEW intent. Its data URI must be readable through
        // the content resolver and hold the downloaded text.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("key-file-content\n", app.contentResolver.openInputStream(opened.data!!)!!.reader().readText())
    }

    @Test
    fun aRefusedDownloadShowsTheServersMessage() {
        val activity = preview("NOSUCH")
        waitUntil { activity.binding.emptyState.root.visibility == View.VISIBLE }
        assertEquals("No such file.", activity.binding.emptyState.emptyStateText.text.toString())
        // After a refusal the open-with button stays hidden.
        assertEquals(View.GONE, activity.binding.openWithButton.visibility)
    }
}
