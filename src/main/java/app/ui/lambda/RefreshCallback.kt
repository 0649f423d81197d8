package app.ui.lambda

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull-to-refresh, and a return from a screen that the list opened, load the SSH keys again. */
class RefreshCallback(private val fragment: SshKeysFragment) : SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback<ActivityResult> {
    override fun onRefresh() = fragment.viewModel.loadKeys()
    override fun onActivityResult(result: ActivityResult) = fragment.viewModel.loadKeys()
}
