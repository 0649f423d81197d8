package app.login.ui

import app.login.LoginStep

/** The sign-in host as its web steps (SAML) see it: another step, or on after an online login. */
interface LoginListener {
    fun gotoStep(step: LoginStep)

    fun navigateAfterOnlineLogin()
}
