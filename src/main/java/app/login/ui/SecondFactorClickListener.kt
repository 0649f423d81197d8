/*
 * Handles the second-factor buttons on the login form: code 0 checks and submits the entered code,
 * and any other code resends the code and restarts the timing state.
 */
package app.login.ui

import android.view.View
import app.util.AvatarUtils
import loginbinding.LoginFormBinding

class SecondFactorClickListener(
    private val binding: LoginFormBinding,
    private val fragment: LoginFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val code = binding.secondFactorEditText.text

                // A null or whitespace-only code shows the mandatory-field error; otherwise the
                // error is cleared and a session check starts.
                if (code.isNullOrBlank()) {
                    AvatarUtils.showError(binding.secondFactorLayout, fragment.editTextMandatoryMessage)
                } else {
                    binding.secondFactorLayout.error = null
                    fragment.viewModel.startSessionCheck()
                }
            }
            else -> {
                // retryCount grows by one on each resend, with no upper bound here.
                binding.viewModel!!.retryCount++
                binding.viewModel!!.isSecondFactorChecked = true
                val viewModel = binding.viewModel!!
                val interval = viewModel.sessionTimeout
                // Wait for the server-provided interval, or one minute when none is given
                val delay = if (interval != null) interval * 1000L else 60000L
                // lastPollTime is set in the future: sessionTimeout 30 gives now plus 30000 ms,
                // and a null timeout gives now plus 60000 ms.
                viewModel.lastPollTime = System.currentTimeMillis() + delay
                viewModel.isFirstFactorChecked = true
                fragment.updateSecondFactorMessage(null, false)
                fragment.startResendTimer()
                binding.viewModel!!.resendSecondFactor()
            }
        }
    }
}
