package app.login.ui

import android.view.View
import app.util.showError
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

                // A null or blank code shows the mandatory error, and no session check starts.
                if (code.isNullOrBlank()) {
                    binding.secondFactorLayout.showError(fragment.editTextMandatoryMessage)
                } else {
                    fragment.viewModel.startSessionCheck()
                }
            }
            else -> {
                // The count and request flag are updated before the resend call is made.
                binding.viewModel!!.resendCount++
                binding.viewModel!!.isResendRequested = true
                val viewModel = binding.viewModel!!
                val interval = viewModel.resendIntervalSeconds
                // Wait for the server-provided interval, or one minute when none is given
                val delay = if (interval != null) interval * 1000L else 60000L
                viewModel.resendAvailableAt = System.currentTimeMillis() + delay
                viewModel.isResendTimerRunning = true
                fragment.updateSecondFactorMessage(null, false)
                // The timer and message are set up before the request is sent.
                fragment.startResendTimer()
                binding.viewModel!!.resendSecondFactor()
            }
        }
    }
}
