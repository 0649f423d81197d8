/*
 * Keeps the login screen's state: the server, its details, the entered credentials and the chosen
 * domain, seeded from saved preferences when the view model is built. When a server is already
 * saved, the first init block moves the flow to USER_LOGIN and fetches that server's details on
 * the IO dispatcher, posting them into serverDetailsData. After authentication, saveAuthDetails
 * writes the user, organization and personal settings to preferences, clearing a different user's
 * session first. It then starts background fetches of general settings and user roles, and
 * updateUserRoles turns the role names into permission flags.
 */
package com.calvodex.pam360.ui.login

import android.content.Context
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.db.OrgDetail
import com.calvodex.pam360.data.model.AuthenticationDetails
import com.calvodex.pam360.data.model.FirstFactor
import com.calvodex.pam360.data.model.SecondFactor
import com.calvodex.pam360.data.model.ServerDetailsResponse
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.preferences.ServerPreferences
import com.calvodex.pam360.preferences.UserRolePreferences
import com.calvodex.pam360.util.NetworkState
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.calvodex.pam360.core.preferences.util.GeneralSettingsUtil
import oc.LoginState
import app.util2.ProductVersionCompat
import q.RequestLimiter
import app.api.AuthApi as LoginService
import va.LogoutDelegate
import va.LogoutDelegateProvider
import zc.SessionEventBus
import zc.SessionEvent

/**
 * Holds all the data required for the login screen
 */
class LoginViewModel @Inject constructor(
    private val context: Context,
    private val loginServiceProvider: Provider<LoginService>,
    private val loginPreference: LoginPreferences,
    private val userRolePreference: UserRolePreferences,
    private val serverPreference: ServerPreferences,
    private val organizationPreference: OrganizationPreferences,
    private val personalPreference: PersonalPreferences,
    private val appDatabase: AppDatabase,
    private val appInMemoryDatabase: AppInMemoryDatabase,
    logoutDelegate: LogoutDelegateProvider,
    private val productVersionCompat: ProductVersionCompat,
    private val gsonUtil: GsonUtil,
    private val generalSettingsUtil: GeneralSettingsUtil
) : ViewModel(), LogoutDelegate by logoutDelegate {

    /**
     * These flags live in the view model, so they survive configuration changes; nothing in this
     * class reads or changes them after construction.
     */
    var isLoginRequested: Boolean = false
    var isTokenRefreshed: Boolean = false
    var isPassphraseRequired: Boolean = false
    var isOfflineCacheLoaded: Boolean = false

    /**
     * The service is taken from the provider once, at construction, and every request in this
     * class goes through that single instance.
     */
    private var loginService = loginServiceProvider.get()

    /**
     * To maintain login state
     */
    var loginState = LoginState.SERVER_DETAIL


    /**
     * To capture server response
     */
    val serverDetailsData = MutableLiveData<ServerDetailsResponse>()

    /**
     * The domain chosen for a PAM login; saveAuthDetails reads it with a non-null assertion when
     * isPamUser is true, so it must be set before then.
     */
    val domainLiveData = MutableLiveData<ServerDetailsResponse.Domain>()

    /**
     * To capture first factor
     */
    var firstFactor: FirstFactor? = loginPreference.getFirstFactor()

    /**
     * To capture secondFactor response
     */
    lateinit var secondFactor: SecondFactor

    /**
     * Server url
     */
    var serverUrl: String = if (serverPreference.isServerSet()) serverPreference.getServerUrl() else ""

    /**
     * Logged in org url name
     */
    var loggedInOrgUrlName: String = organizationPreference.getLoggedInOrgUrlName()

    /**
     * The primary credential of the user.
     */
    var userPrimaryCredential: String = loginPreference.getUserPrimaryCredential()

    /**
     * Entered secrets are kept only in memory here; this class never writes them to preferences.
     */
    var password: String = ""
    var secondFactorPassword: String = ""
    var newPassword: String = ""
    var confirmPassword: String = ""

    /**
     * The login states instance.
     */
    private val loginStateLiveData = MutableLiveData<Int>()

    /**
     * The source live data observed by [mediatorLiveData].
     */
    private val sourceLiveData = MutableLiveData<Boolean>()

    private val semaphore = RequestLimiter(4)

    /**
     * The mediator live data fed by [sourceLiveData].
     */
    val mediatorLiveData = MediatorLiveData<Boolean>()

    val orgListLiveData = MutableLiveData<List<OrgDetail>?>()

    val domainsLiveData = MutableLiveData<List<ServerDetailsResponse.Domain>>()

    /**
     * Each call to loadServerDetails replaces this placeholder, so it refers only to the most
     * recent request.
     */
    private var loadServerJob: Job = Job()
    private var loadUserJob: Job = Job()

    private val pendingMediator = MediatorLiveData<Boolean>()

    private val networkState = MutableLiveData<NetworkState>()

    /**
     * Init blocks run in source order, so this one runs before the mediator wiring further down.
     */
    init {
        if (serverPreference.isServerSet()) {
            loginState = LoginState.USER_LOGIN
            loadServerDetails(serverPreference.getServerUrl())
        }
    }

    /**
     * The fetch runs on the IO dispatcher, so the result goes out with postValue, which may be
     * called off the main thread.
     */
    fun loadServerDetails(baseUrl: String) {
        loadServerJob = viewModelScope.launch(Dispatchers.IO) {
            serverDetailsData.postValue(loginService.getServerDetails(baseUrl))
        }
    }

    fun saveAuthDetails(authDetails: AuthenticationDetails, isPamUser: Boolean) {
        // The old session is cleared only when a stored user id exists and differs from the new
        // one, so the same user logging in again keeps their data.
        if (loginPreference.getUserId() != ""
            && loginPreference.getUserId() != authDetails.getUserId()
        ) {
            // A different user is logging in, so the previous session is cleared first
            runBlocking(viewModelScope.coroutineContext + Dispatchers.IO) {
                // runBlocking waits until logout finishes, so the clearing cannot run after, and
                // wipe, the values written below.
                logout(context)
            }
            // Posted only after the previous user's session has been cleared.
            SessionEventBus.post(SessionEvent.LOGIN)
        }
        loginPreference.setLoggedIn(true)
        loginPreference.setUserAuthenticated(true)
        loginPreference.setSessionTerminated(false)
        loginPreference.setUserId(authDetails.getUserId())
        loginPreference.setUserFullName(authDetails.getUserFullname())
        loginPreference.setUserLanguage(authDetails.getUserLanguage())

        // A PAM user keeps the credential typed on this screen; any other user gets the login name
        // returned by the server.
        loginPreference.setUserPrimaryCredential(
            primaryCredential = if (isPamUser) userPrimaryCredential else
                authDetails.getUserLoginName()
        )

        loginPreference.setUserLoginName(authDetails.getUserLoginName())
        loginPreference.setUserRole(authDetails.getUserRole())
        loginPreference.setUserMailId(authDetails.getUserMailId())
        loginPreference.setAuthKey(authDetails.getAuthKey())
        loginPreference.setSwiftLoginEnable(authDetails.isFingerPrintAuthAccess())
        loginPreference.setPasswordDisplayTimeout(authDetails.getPasswordDisplayTimeout())
        loginPreference.setRemoteSessionOnMobileEnabled(authDetails.isRemoteSessionOnMobileEnabled())
        loginPreference.setSkipSaml(isPamUser)
        loginPreference.setPamUser(isPamUser)
        if (isPamUser) {
            // Throws if no domain has been chosen, so a PAM login needs domainLiveData set
            // beforehand.
            loginPreference.setDomainName(domainLiveData.value!!.getName())
        }
        // Org URL names are compared ignoring case, so "Sales" matches "sales"; a null org list or
        // no match falls through to the else branch.
        val userOrg = authDetails.getOrgList()?.firstOrNull { detail ->
            detail.getOrgUrlName().equals(loggedInOrgUrlName, ignoreCase = true)
        }
        if (userOrg != null) {
            organizationPreference.setOrgName(userOrg.getOrgName())
            organizationPreference.setLoggedInOrgName(userOrg.getOrgName())

            organizationPreference.setOrgId(userOrg.getOrgId())
            organizationPreference.setLoggedInOrgId(userOrg.getOrgId())

            organizationPreference.setOrgUrlName(userOrg.getOrgUrlName())
            organizationPreference.setLoggedInOrgUrlName(userOrg.getOrgUrlName())

            // Offline cache is on only when neither the server flag nor the org flag disables it;
            // false plus true gives disabled.
            organizationPreference.setOfflineCacheEnabled(
                !authDetails.isOfflineCacheDisabled() && !userOrg.isMobileOfflineDisabled()
            )
        } else {
            // With no matching org, the names fall back to the stored URL name and the org ids are
            // left untouched, so they keep any earlier values.
            organizationPreference.setOrgName(organizationPreference.getLoggedInOrgUrlName())
            organizationPreference.setLoggedInOrgName(organizationPreference.getLoggedInOrgUrlName())
            organizationPreference.setOrgUrlName(organizationPreference.getLoggedInOrgUrlName())
            organizationPreference.setOfflineCacheEnabled(!authDetails.isOfflineCacheDisabled())
        }

        // A new session must validate the passphrase again.
        personalPreference.setPassphraseValidatedForThisSession(false)

        personalPreference.setSwiftLoginEnablePromptShown(false)
        personalPreference.setPersonalEnabled(authDetails.isPersonalTabEnabled())
        personalPreference.setPersonalOfflineEnabled(!authDetails.isPersonalPassOfflineCacheDisabled())

        // Reads back the language saved a few lines above.
        gsonUtil.requiredLanguageCode = loginPreference.getUserLanguage()
        // The id is captured before the launch so the coroutine does not depend on authDetails.
        val userId = authDetails.getUserId()
        viewModelScope.launch(Dispatchers.IO) {
            generalSettingsUtil.fetchGeneralSettings(userId)
        }
        // Builds 6500 and above use the newer roles call; 6499 uses the legacy one. Only the newer
        // path sets LOADING, and it does so on the caller's thread.
        if (productVersionCompat.buildNumber >= 6500) {
            networkState.value = NetworkState.LOADING
            viewModelScope.launch(Dispatchers.IO) {
                updateUserRoles(loginService.getUserRoles())
            }
        } else {
            viewModelScope.launch(Dispatchers.IO) { updateUserRoles(loginService.getLegacyUserRoles()) }
        }
    }

    /**
     * Each flag is true only if the exact, case-sensitive role name is in the list; an empty list
     * turns all eight flags off.
     */
    fun updateUserRoles(roles: List<String>) {
        userRolePreference.setAccessControlEnabled(roles.contains("AccessControl_Authorize"))
        userRolePreference.setResourceGroupEnabled(roles.contains("ResourceGroup"))
        userRolePreference.setAutoLogonEnabled(roles.contains("AutoLogon"))
        userRolePreference.setSshKeysManagementEnabled(roles.contains("SSHKey_Manage"))
        userRolePreference.setCertificateManagementEnabled(roles.contains("SSLCertificate"))
        userRolePreference.setCanPerformCsrOperations(roles.contains("CSR"))
        userRolePreference.setCanPerformCertificateOperations(roles.contains("Certificates"))
        userRolePreference.setCanViewSshKeys(roles.contains("View_Keys"))
    }

    /**
     * Any value set on sourceLiveData, true or false, sets the mediator to false, and only while
     * the mediator has an active observer.
     */
    init {
        mediatorLiveData.addSource(sourceLiveData) {
            mediatorLiveData.value = false
        }
    }
}
