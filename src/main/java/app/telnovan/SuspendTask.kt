/*
 * Runs one of several small UI or data-loading jobs, picked by an integer kind, as a suspend
 * lambda that takes a CoroutineScope. invoke passes its scope to run, which casts target to the
 * class its branch needs and works on that object's fields. Most branches are either a timed reset
 * of a back-press flag or a repository fetch. Fetch branches post LOADING to networkState first,
 * then map the result onto list LiveData and a final network state. Any kind not matched by an
 * explicit branch falls through to the SSH key loader.
 */
package app.telnovan

import android.app.Application
import android.content.Context
import android.util.Log
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.CertDetailsBody
import com.calvodex.pam360.core.model.KMPRequest
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.ui.remoteSession.RemoteSessionActivity
import com.calvodex.pam360.feature.settings.SettingsActivity
import app.zennonix.task.ZennonixState
import app.zennonix.task.ZennonixUtils
import app.zennonix.task.ChannelMode
import app.certs.CertsFragment
import app.certs.CertsViewModel
import app.comparator.SshKeyComparator
import app.csr.CsrViewModel
import app.extensions.clear
import app.paging.NoOpBoundaryCallback
import app.paging.PagingBoundaryCallback
import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import app.scanner.ScannerFragment
import app.spinner.SpinnerSelectionListener
import app.ui.dispatch.PersonalCategoriesFragmentB
import app.ui.lambda.SshKeysViewModel
import ui.resource.ResourceListFragment
import ui.resources.ResourceViewModel
import app.util.AvatarUtils
import db.DebugLogger
import app.web.WebFragment
import certificate.ui.CertificateDetailViewModel
import java.io.IOException
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Runs one action chosen by kind, as a coroutine's block. target is cast to the type that branch
 * expects, so a kind paired with the wrong target throws ClassCastException.
 */
class SuspendTask(
    private val target: Any?,
    private var label: Any?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    /**
     * invoke returns nothing, so the value run computes for a branch is dropped here.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        run(scope)
    }

    /**
     * Most branches yield Unit or their last expression; the early returns yield Unit.
     */
    suspend fun run(input: Any?): Any? {
        // Only the listed kinds have their own branches. Every other value, for example 5, reaches
        // the final else and casts target to SshKeysViewModel.
        return when (kind) {
        0 -> {
            (target as PersonalAccountsFragment).resolveSelectedCategory()
        }

        1 -> {
            // The back-press flag is cleared three seconds after this task starts.
            delay(3000L)
            (target as ScannerFragment).isBackPressedOnce = false
        }

        4 -> {
            val target = target as PersonalCategoriesFragmentB
            // itemCount is read only after a 100 ms suspension. It reflects the adapter at that
            // point, not at launch.
            delay(100)
            if (target.filterAdapter.itemCount == 0) {
                // An empty adapter shows the no-data image with the category message and true.
                // Otherwise the same image is passed with a null message and false.
                target.showNoDataView(
                    R.drawable.no_data_image,
                    target.getString(R.string.personal_categories_fragment_no_data_message),
                    true
                )
            } else {
                target.showNoDataView(R.drawable.no_data_image, null, false)
            }
        }

        6 -> {
            // The same three-second back-press window as kind 1, here for the remote session
            // activity.
            delay(3000L)
            (target as RemoteSessionActivity).isBackPressedOnce = false
        }

        11 -> {
            // After a 300 ms wait, a ChannelMode built from the fragment is run as the block on
            // the main dispatcher. Its result becomes this branch's value.
            delay(300L)
            val page = target as CertsFragment
            withContext(Dispatchers.Main, ChannelMode(page, null, 2))
        }

        12 -> {
            target as CertsViewModel
            // LOADING is posted before the suspending repository call, so observers see it while
            // the request is in flight.
            target.networkState.postValue(NetworkState.LOADING)
            val r = target.repository.getAllSslCertificates()
            when (r) {
                is SuccessResult -> {
                    // The list is kept in certificateList as well as posted, so the view model
                    // holds the last successful result.
                    target.certificateList = r.data
                    target.certificates.postValue(target.certificateList)
                    target.networkState.postValue(NetworkState.SUCCESS)
                }

                is ApiError -> {
                    // On an API error the list is replaced with an empty one, so certificates from
                    // an earlier load are not left on screen.
                    target.certificates.postValue(emptyList())
                    target.networkState.postValue(NetworkState.FAILED.apply {
                        message = r.message
                        code = r.code
                    })
                }

                is NetworkFailure -> {
                    target.certificates.postValue(emptyList())
                    target.networkState.postValue(NetworkState.NETWORK_ERROR.apply {
                        // A null failure message is posted as an empty string.
                        message = r.message ?: ""
                    })
                }
                else -> Unit
            }
        }

        15 -> {
            delay(3000L)
            (target as WebFragment).isBackPressedOnce = false
        }

        16 -> {
            (target as ResourceViewModel).database.resourceDao().clear()
        }

        18 -> {
            target as CertificateDetailViewModel
            // In offline mode the branch returns before posting anything, so networkState keeps
            // whatever value it had.
            if (target.offlineModeDelegate.settingsPreferences.offlineMode) return Unit
            target.networkState.postValue(NetworkState.LOADING) // state of loading
            // The request body is the certificate id wrapped in a KMPRequest operation and
            // serialised to JSON with the view model's Gson.
            val requestBody = target.gsonUtil.getGson().toJson(KMPRequest(KMPRequest.Operation(CertDetailsBody(target.certificateId))))
            when (val result = target.repository.getCertificateDetails(requestBody)) {
                is SuccessResult -> {
                    // Only the first element of the result is published. An empty success is
                    // reported as FAILED with code 1002 and the no-detail message.
                    if (result.data.isNotEmpty()) {
                        target.certificateDetail.postValue(result.data[0])
                        target.networkState.postValue(NetworkState.SUCCESS)  // loading is complete
                    } else {
                        target.networkState.postValue(NetworkState.FAILED.apply {
                            code = 1002
                            message = target.context.getString(R.string.certs_fragment_no_detail_data_message)
                        })
                    }
                }

                is ApiError -> {
                    target.networkState.postValue(NetworkState.FAILED.apply {
                        code = result.code
                        message = result.message
                    })
                }

                is NetworkFailure -> {
                    target.networkState.postValue(NetworkState.NETWORK_ERROR.apply {
                        message = result.message ?: ""
                    })
                }
                else -> Unit
            }
        }

        // No data is fetched here. The branch posts LOADING, waits 300 ms, then reports success on
        // networkState and initialLoadState and sets isDataLoaded.
        19 -> {
            (target as PagingBoundaryCallback<*>).let {
                it.networkState.postValue(NetworkState.LOADING)  // state of loading
                // Posts made close together through LiveData.postValue can be merged so only the
                // last is delivered. The 300 ms gap gives LOADING a chance to reach observers
                // before SUCCESS.
                delay(300L)
                it.networkState.postValue(NetworkState.SUCCESS)  // loading is complete
                it.initialLoadState.postValue(NetworkState.SUCCESS)
                it.isDataLoaded.postValue(true)
            }
        }

        21 -> {
            (target as NoOpBoundaryCallback).apply {
                // After 100 ms, success and isDataLoaded are posted without a LOADING step.
                delay(100L)
                networkState.postValue(NetworkState.SUCCESS)
                isDataLoaded.postValue(true)
            }
        }

        25 -> {
            (target as SettingsActivity).let {
                // skipProgressDelay picks the wait. When it is true the dialog shows at once; when
                // false it shows after 300 ms.
                delay((if (it.skipProgressDelay) 0 else 300).toLong())
                it.progressDialog.show()
            }
        }

        27 -> {
            (target as CsrViewModel).let {
                it.networkState.postValue(NetworkState.LOADING) // state of loading
                // The offline check comes after LOADING is posted. Offline mode replaces it with
                // an empty list and NETWORK_ERROR, code 404, carrying the offline prompt.
                if (it.offlineModeDelegate.settingsPreferences.offlineMode) {
                    it.csrs.postValue(emptyList())
                    it.networkState.postValue(NetworkState.NETWORK_ERROR.apply {
                        message = it.context.getString(R.string.csr_fragment_offline_prompt)
                        code = 404
                    })
                    // return leaves run itself, not just the let block, so the repository is never
                    // queried offline.
                    return Unit
                }
                when (val result = it.repository.getCsrList()) {
                    is SuccessResult -> {
                        it.csrList = result.data
                        it.csrs.postValue(result.data)
                        it.networkState.postValue(NetworkState.SUCCESS)  // loading is complete
                    }

                    is ApiError -> {
                        it.csrs.postValue(emptyList())
                        it.networkState.postValue(NetworkState.FAILED.apply {
                            message = result.message
                            code = result.code
                        })
                    }

                    is NetworkFailure -> {
                        it.csrs.postValue(emptyList())
                        it.networkState.postValue(NetworkState.NETWORK_ERROR.apply {
                            message = result.message ?: ""
                        })
                    }
                    else -> Unit
                }
            }
        }

        else -> {
            (target as SshKeysViewModel).let {
                // Follows the same pattern as the CSR loader: LOADING first, then an offline
                // short-circuit with code 404, then the repository result.
                it.networkState.postValue(NetworkState.LOADING) // state of loading
                if (it.offlineModeDelegate.settingsPreferences.offlineMode) {
                    it.sshKeys.postValue(emptyList())
                    it.networkState.postValue(NetworkState.NETWORK_ERROR.apply {
                        message = it.context.getString(R.string.ssh_keys_fragment_offline_prompt)
                        code = 404
                    })
                    return Unit
                }
                when (val result = it.repository.getAllSshKeys()) {
                    is SuccessResult -> {
                        val allKeys = result.data
                        // Keys are sorted with SshKeyComparator(it, 2) before storing. sshKeyList
                        // and the posted LiveData therefore hold the same sorted list.
                        val comparator = SshKeyComparator(it, 2)
                        val selectedKeys = allKeys.sortedWith(comparator)
                        it.sshKeyList = selectedKeys
                        it.sshKeys.postValue(selectedKeys)
                        it.networkState.postValue(NetworkState.SUCCESS)
                    }

                    is ApiError -> {
                        // On failure the posted list is emptied, but sshKeyList keeps its previous
                        // contents.
                        it.sshKeys.postValue(emptyList())
                        it.networkState.postValue(NetworkState.FAILED.apply {
                            message = result.message
                            code = result.code
                        })
                    }

                    is NetworkFailure -> {
                        it.sshKeys.postValue(emptyList())
                        it.networkState.postValue(NetworkState.NETWORK_ERROR.apply {
                            message = result.message ?: ""
                        })
                    }
                    else -> Unit
                }
            }
        }

        }
    }
}
