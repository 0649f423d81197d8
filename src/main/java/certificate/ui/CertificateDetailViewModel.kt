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
import app.telnovan.SuspendTask
import com.calvodex.pam360.util.NetworkState
import kotlinx.coroutines.launch

class CertificateDetailViewModel(
    val context: Context,
    private val kmpService: PkiApi,
    val offlineModeDelegate: OfflineModeDelegate,
    val gsonUtil: GsonUtil,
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

    /** The load's names: the certificate is asked for by its common name. */
    val certificateId: String get() = certName
    val repository get() = kmpService
    val networkState = MutableLiveData<NetworkState>()
    val certificateDetail = MutableLiveData<PkiGetCertDetailsResponse?>()

    init {
        // Runs on the IO dispatcher and is cancelled when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            SuspendTask(this@CertificateDetailViewModel, null, 18).invoke(this)
        }
        // The load's state and details reach the sheet as its banner and rows read them.
        networkState.observeForever { state ->
            if (state == NetworkState.FAILED || state == NetworkState.NETWORK_ERROR) errorLiveData.value = true
        }
        certificateDetail.observeForever { certificateLiveData.value = Result.success(it) }
    }
}
