package certificate.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.PkiApi
import offline.OfflineModeDelegate
import com.calvodex.pam360.data.util.GsonUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CertificateDetailViewModel(
    private val context: Context,
    private val kmpService: PkiApi,
    private val offlineModeDelegate: OfflineModeDelegate,
    private val gsonUtil: GsonUtil,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Certificate name passed in the arguments, or empty when it is missing.
     */
    val certName: String = savedStateHandle.get<String>("arg_cert_name").orEmpty()

    /**
     * A successful Result may still carry a null response.
     */
    val certificateLiveData = MutableLiveData<Result<PkiGetCertDetailsResponse?>>()
    /**
     * The fragment reads true as an error and false as a download in progress.
     */
    val errorLiveData = MutableLiveData<Boolean>()

    init {
        // Runs on the IO dispatcher and is cancelled when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
        }
    }
}
