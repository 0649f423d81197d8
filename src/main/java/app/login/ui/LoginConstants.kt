package app.login.ui

/** Server paths of the SAML sign-in. */
object LoginConstants {
    /** The SAML start page; the organisation's URL name follows it. */
    const val SAML_AUTHENTICATE_SUFFIX_URL = "/saml/authenticate?orgName="

    /** The one-time-code redirect that the SAML page ends with; the sign-in view does not follow it. */
    const val SAML_OTC_LOGIN_REDIRECTION_URI_PATH = "/saml/otclogin"
}
