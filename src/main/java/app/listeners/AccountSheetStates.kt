package app.listeners

import android.view.View
import androidx.core.view.isVisible
import accounts.PasswordResult
import app.result.ApiError
import app.result.ApiLoading
import app.result.NetworkFailure
import app.result.SuccessResult
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import com.google.android.material.snackbar.Snackbar

/** Cancels the job, under the short name the account sheet calls. */
fun app.serialization.dispatch.d2_2.l(cause: java.util.concurrent.CancellationException?) = cancel(cause)

/** The account sheet's details load as its body shows it: the details, or an empty state with its picture and message. */
sealed class UiState {
    object ACTIVE : UiState()
    data class EMPTY_STATE(val emptyStateImage: Int, val emptyStateMessage: Int) : UiState()

    companion object {
        fun of(state: NetworkState?): UiState = when (state) {
            NetworkState.FAILED -> EMPTY_STATE(R.drawable.ic_something_went_wrong, R.string.pam_error_msg)
            NetworkState.NETWORK_ERROR -> EMPTY_STATE(R.drawable.no_internet_image, R.string.network_error_message)
            else -> ACTIVE
        }
    }
}

/** A request's outcome as the sheet reacts to it. */
enum class Status { SUCCESS, ERROR, LOADING }

val NetworkState.status: Status
    get() = when (this) {
        NetworkState.LOADING -> Status.LOADING
        NetworkState.FAILED, NetworkState.NETWORK_ERROR -> Status.ERROR
        else -> Status.SUCCESS
    }

/** What the sheet shows of a load's progress and errors. */
class UiEventDelegate(private val sheet: AccountDetailsBottomSheet) {
    var error: String? = null
        set(value) {
            field = value
            if (!value.isNullOrEmpty()) Snackbar.make(sheet.binding.root, value, Snackbar.LENGTH_SHORT).show()
        }

    /** A refresh's state: the action waits while loading. */
    fun setState(state: Any?) {
        sheet.binding.actionButton.isEnabled = state !is ApiLoading
    }
}

val AccountDetailsBottomSheet.uiEventDelegate: UiEventDelegate? get() = if (view == null) null else UiEventDelegate(this)

/**
 * Shows an outcome on the sheet whose root is [root]: a fetched password (200) in its row, masked again
 * when it is cleared (null); a refusal (404) is left to the error it comes with; a request's answer is a
 * short message.
 */
fun show(root: View, value: Any?, length: Int) {
    val password = root.findViewById<android.widget.TextView>(R.id.passwordText)
    when (value) {
        null -> password.setText(R.string.account_detail_masked_password)
        is PasswordResult -> if (value.code == 200) password.text = value.password
        is SuccessResult<*> -> value.message?.let { Snackbar.make(root, it, length).show() }
        is ApiError -> Snackbar.make(root, value.message, length).show()
        is NetworkFailure -> Snackbar.make(root, root.context.getString(R.string.network_error_message), length).show()
        else -> Unit
    }
    password.isVisible = true
}
