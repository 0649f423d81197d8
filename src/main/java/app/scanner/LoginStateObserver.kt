/*
 * Observes a value and acts on its owner by kind. Kind 2 treats the owner as a
 * PersonalAccountsController and uses a list to switch between its make-offline button and its
 * progress indicator. Every other kind casts the owner to w_2 and hands the value to its k.
 */
package app.scanner

import android.nfc.NfcAdapter
import android.view.View

import androidx.lifecycle.o0_2

import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.SecondFactor
import com.calvodex.pam360.data.model.AuthenticationDetails
import com.calvodex.pam360.ui.login.LoginActivity

import app.login.LoginStep
import app.login.ui.DuoAuthFragment
import app.login.ui.LoginFragment
import app.login.ui.LoginFragmentAction
import telnovan.PersonalAccountsController
import app.result.ApiError
import app.result.ApiLoading
import app.result.NetworkFailure
import app.result.Result2
import app.result.SuccessResult
import app.util2.secondFactorDisplayName
import app.util2.showShortToast

import d6.a_2

import s0.d_2

import v8.n0_2

import w.w_2

class LoginStateObserver(
    private val owner: Any,
    private val kind: Int
) : o0_2<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            2 -> {
                val owner = owner as PersonalAccountsController
                val value = value as List<*>

                // An empty list shows the button and hides the progress; a non-empty list is
                // judged by its first element only.
                if (value.isNotEmpty()) {
                    val lastSyncRequest = value.firstOrNull() as n0_2?

                    if (lastSyncRequest != null) {
                        // For example, ordinal 1 hides the button and shows the progress, while
                        // ordinal 2 shows the button and hides the progress.
                        val ordinal = lastSyncRequest.b.ordinal
                        // the first two states keep the progress shown instead of the button
                        if (ordinal != 0 && ordinal != 1) {
                            owner.binding.makeOfflineBtn.setVisibility(View.VISIBLE)
                            owner.binding.makeOfflineProgress.setVisibility(View.GONE)
                        } else {
                            owner.binding.makeOfflineBtn.setVisibility(View.GONE)
                            owner.binding.makeOfflineProgress.setVisibility(View.VISIBLE)
                        }
                    }
                } else {
                    owner.binding.makeOfflineBtn.setVisibility(View.VISIBLE)
                    owner.binding.makeOfflineProgress.setVisibility(View.GONE)
                }
            }

            else -> {
                (owner as w_2).k(value)
            }
        }
    }
}
