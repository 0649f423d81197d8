package com.calvodex.pam360.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentContainerView
import app.common.BackPressHandler
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import app.login.LoginStep
import app.login.LoginViewModel
import app.login.ui.LoginFragment
import app.login.ui.LoginListener
import app.login.ui.PassphraseFragment
import com.calvodex.pam360.R
import com.calvodex.pam360.databinding.ActivityLoginBinding
import com.calvodex.pam360.preferences.LoginPreferences
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The launcher screen: it holds the sign-in steps (server, credentials and second factor, then the
 * passphrase) in [fragmentContainer]. A signed-in user starts at the passphrase.
 */
@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity(), LoginListener {

    @Inject
    lateinit var loginPreferences: LoginPreferences

    lateinit var binding: ActivityLoginBinding

    lateinit var fragmentContainer: FragmentContainerView

    private val navHost: NavHostFragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? NavHostFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        fragmentContainer = binding.fragmentContainer
        setContentView(binding.root)
        if (savedInstanceState == null) {
            val reAuthenticate = intent.getBooleanExtra("intent_re_authenticate", false)
            val revalidate = intent.getBooleanExtra("intent_passphrase_revalidate", false)
            showSteps(revalidate || (loginPreferences.isLoggedIn && !reAuthenticate), bundleOf("arg_passphrase_revalidate_event" to revalidate))
            // The privacy consent is asked over the sign-in until it is accepted.
            if (!loginPreferences.isPrivacyPolicyAccepted) app.login.ui.PrivacyPolicyDialogFragment().show(supportFragmentManager, "privacy_policy_consent")
        }
    }

    /** Puts the sign-in steps in the container, starting at the credentials or at the passphrase. */
    fun showSteps(atPassphrase: Boolean, startArguments: Bundle? = null) {
        val host = NavHostFragment()
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, host).setPrimaryNavigationFragment(host).commitNow()
        val navController = host.navController
        val graph = navController.createGraph(startDestination = if (atPassphrase) R.id.passphraseFragment else R.id.loginFragment) {
            fragment<LoginFragment>(R.id.loginFragment) {
                action(R.id.actionPassphrase) {
                    destinationId = R.id.passphraseFragment
                    navOptions { popUpTo(R.id.loginFragment) { inclusive = true } }
                }
            }
            fragment<PassphraseFragment>(R.id.passphraseFragment) {
                action(R.id.actionForgotPassphrase) {
                    destinationId = R.id.passphraseFragment
                    defaultArguments["arg_passphrase_forgot_event"] = true
                }
            }
        }
        navController.setGraph(graph, startArguments)
    }

    /** To the passphrase step: along the graph, or anew when another step (the web second factor) holds the container. */
    private fun toPassphrase() {
        val host = navHost
        if (host == null) showSteps(true) else host.navController.navigate(R.id.actionPassphrase)
    }

    override fun onBackPressed() {
        val current = navHost?.childFragmentManager?.primaryNavigationFragment
        if (current is BackPressHandler && current.onBackPressed()) return
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }

    private val loginViewModel: LoginViewModel by viewModels()

    /** A step asked for by the SAML page: the passphrase steps, or the sign-in steps at [step]. */
    override fun gotoStep(step: LoginStep) {
        if (step == LoginStep.PASSCODE || step == LoginStep.CHANGE_PASSCODE) {
            toPassphrase()
        } else {
            loginViewModel.loginStep = step
            showSteps(false)
        }
    }

    override fun navigateAfterOnlineLogin() {
        onOnlineLogin()
    }

    /** Signed in online: the passphrase step. */
    fun onOnlineLogin() {
        toPassphrase()
    }

    /** Signed in offline (web second factor): the passphrase step, which checks it locally. */
    fun onOfflineLogin() {
        toPassphrase()
    }

    /** The offline sign-in from the unreachable-server dialog: the offline passphrase check. */
    fun navigateAfterOfflineLogin() {
        toPassphrase()
    }

    /** Signed out: the sign-in steps start again. */
    fun onLogout() {
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
