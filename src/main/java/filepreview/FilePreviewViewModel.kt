/*
 * Reads the preview's arguments from the SavedStateHandle on construction and at once starts a
 * FilePreviewLoader on the IO dispatcher, handing it this ViewModel. loadResult is typed for
 * Result2<Uri> values and starts with no value.
 */
package filepreview

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.FileApi
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.ServerPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import loader.FilePreviewLoader
import offline.OfflineModeDelegate
import preview.FilePreviewHelper
import app.result.Result2
import app.files.FileUtil

class FilePreviewViewModel(
    val context: Context,
    savedStateHandle: SavedStateHandle,
    val fileService: FileApi,
    val fileUtil: FileUtil,
    offlineModeDelegate: OfflineModeDelegate,
    val serverPreferences: ServerPreferences,
    val gsonUtil: GsonUtil,
    val filePreviewHelper: FilePreviewHelper
) : ViewModel() {

    /**
     * The !! throws NullPointerException at construction if the file name extra is absent; the
     * other extras may be null.
     */
    val fileName: String = savedStateHandle["extra_file_name"]!!
    val passwordId: String? = savedStateHandle["extra_password_id"]
    val accountId: String? = savedStateHandle["extra_account_id"]
    val resourceId: String? = savedStateHandle["extra_resource_id"]

    val customFieldColumnName: String? = savedStateHandle["extra_custom_field_column_name"]

    val loadResult: MutableLiveData<Result2<Uri>> = MutableLiveData()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so every field above
     * is set before the loader starts; it is launched once per ViewModel instance, inside
     * viewModelScope.
     */
    init {
        viewModelScope.launch(Dispatchers.IO, block = FilePreviewLoader(this, 13))
    }

}
