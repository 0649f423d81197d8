/*
 * Drives sign-in to a server: it loads the server's authentication mode and domains, runs the
 * factor checks and follow-up steps through LoginCoroutine and DomainAuthLoader, and stores the
 * user's session in preferences and databases once the server accepts the login. Work runs in
 * viewModelScope, mostly on Dispatchers.IO, and reaches the screens only through the LiveData
 * fields, posted from background threads and set directly on the main thread. The helpers are
 * handed this view model, so its public fields (server URL, password, pending values, selected
 * domain) are their shared state. A server has to be loaded first, since that sets firstFactor and
 * the domain list; a successful login then leads to the organisation settings (build 6500 and
 * later) and the roles.
 */
package app.login

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import app.api.AuthApi
import app.branding.ServerApiHelper
import javax.inject.Provider
import java.util.concurrent.ArrayBlockingQueue as BoundedQueue
import app.result.ApiError
import app.result.ApiLoading
import app.result.NetworkFailure
import app.result.SuccessResult
import app.session.LogoutDelegate
import app.util2.ProductVersionCompat
import com.calvodex.pam360.R
import com.calvodex.pam360.core.zennonix.RateMe
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.model.FirstFactor
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.SecondFactor
import com.calvodex.pam360.data.db.SecureData
import app.result.Result2 as ServerResponse
import com.calvodex.pam360.data.model.AuthenticationDetails
import com.calvodex.pam360.data.model.ServerDetailsResponse
import com.calvodex.pam360.data.model.UserDetails
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.preferences.ServerPreferences
import com.calvodex.pam360.preferences.UserRolePreferences
import com.calvodex.pam360.core.preferences.util.GeneralSettingsUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The Context is used only for string resources here. Every dependency is held as a public val, so
 * the helpers built with this view model can reach the same preferences and databases.
 */
class LoginViewModel(val context: Context, val loginServiceProvider: Provider<AuthApi>, val loginPreference: LoginPreferences, val userRolePreference: UserRolePreferences, val serverPreference: ServerPreferences, val organizationPreference: OrganizationPreferences, val personalPreference: PersonalPreferences, val appDatabase: AppDatabase, val appInMemoryDatabase: AppInMemoryDatabase, val logoutDelegate: LogoutDelegate, val productVersionCompat: ProductVersionCompat, val gsonUtil: GsonUtil, val generalSettingsUtil: GeneralSettingsUtil, val networkUtil: ServerApiHelper) : ViewModel() {

    /**
     * Reading this before something assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var secondFactor: SecondFactor

    var isFirstFactorChecked = false
    var isSecondFactorChecked = false

    var lastPollTime: Long = 0
    var retryCount = 0

    /** The saved server is reloaded at start, behind the splash progress. */
    var isFromSplash = serverPreference.isServerSet
    var isServerLoaded = false
    var isLoginInProgress = false
    var isSessionValid = false
    var isPasswordRequired = false
    var isOfflineMode = false
    var lastActivityTime: Long = 0

    /**
     * The provider is asked once, at construction; later requests go through this field, so
     * replacing it changes every later call made here.
     */
    var loginService: AuthApi = loginServiceProvider.get()
    var loginStep: LoginStep = LoginStep.SERVER_DETAIL

    /**
     * Exposed read-only; loadServerDetails casts it back to MutableLiveData to post the list.
     */
    val domainsLiveData: LiveData<List<ServerDetailsResponse.Domain>> = MutableLiveData()
    val selectedDomainLiveData = MutableLiveData<ServerDetailsResponse.Domain>()

    var firstFactor: FirstFactor = loginPreference.firstFactor
    /**
     * Empty until a server has been saved, so the URL is not taken from an unset preference.
     */
    var serverUrl: String = if (serverPreference.isServerSet) serverPreference.serverUrl else ""
    var orgUrlName: String = organizationPreference.loggedInOrgUrlName
    var primaryCredential: String = loginPreference.userPrimaryCredential
    var password = ""

    var pendingUserName = ""
    var pendingDomainName = ""
    var pendingAuthToken = ""
    var pendingOtp = ""
    var pendingMessage = ""

    var sessionTimeout: Long? = 60
    var maxLoginAttempts: Int? = 0

    val serverResultLiveData: LiveData<ServerResponse<ServerDetailsResponse>> = MutableLiveData()
    val sourceLiveData = MutableLiveData<Any?>()
    val dashboardPostedResultLiveData = MutableLiveData<Any?>()
    /**
     * The queue holds at most 5 items: add throws IllegalStateException when it is full, and offer
     * returns false.
     */
    val requestBuffer = BoundedQueue<Any>(5)

    /**
     * It mirrors sourceLiveData, but MediatorLiveData only follows its sources while it has an
     * active observer, so values posted with no observer are not copied.
     */
    val combinedLiveData = MediatorLiveData<Any?>().apply {
        addSource(sourceLiveData) { value = it }
    }

    val authResultLiveData = MutableLiveData<Any?>()
    val resendOtpLiveData = MutableLiveData<NetworkState>()
    val sessionTerminationLiveData = MutableLiveData<NetworkState>()
    val errorLiveData = MutableLiveData<Any?>()
    /**
     * A fresh Job is active, unlike sessionJob below; each loadServerDetails call replaces it with
     * the running load.
     */
    var serverJob: Job = Job()
    // Completed until a check starts, so the web second factor's redirect is not taken for a running one.
    var sessionJob: Job = Job().apply { complete() }
    /**
     * No sources are added here; values are set on it directly.
     */
    val statusLiveData = MediatorLiveData<Any?>()

    /** The sign-in's state, under the name that the SAML page's cancel resets. */
    val loginState: MediatorLiveData<Any?> get() = statusLiveData

    val navigationLiveData = MutableLiveData<NetworkState>()

    /**
     * This block sits after every property declaration, so the fields that loadServerDetails uses
     * already exist when its coroutine starts. If it moved above them, the launched load could
     * meet null fields.
     */
    init {
        if (serverPreference.isServerSet) {
            loginStep = LoginStep.USER_LOGIN
            loadServerDetails(serverPreference.serverUrl)
        }
    }

    /** The first factor with the typed credentials and the selected domain. */
    fun loginWithDomainAuth() {
        // viewModelScope's default dispatcher is the main thread, and the loader is cancelled when
        // the view model is cleared.
        viewModelScope.launch { DomainAuthLoader(this@LoginViewModel).load() }
    }

    /** The second factor with the typed code. */
    private suspend fun checkSession() = withContext(Dispatchers.Main) { LoginCoroutine(3, this@LoginViewModel).run() }

    /** Asks the server to send the second-factor code again. */
    fun resendSecondFactor() {
        viewModelScope.launch { LoginCoroutine(6, this@LoginViewModel).run() }
    }

    /** The organisation's feature settings (build 6500+), then the roles. */
    private suspend fun fetchGeneralSettings() {
        // The cast expects step 1 to return a NetworkState; any other result type throws
        // ClassCastException.
        val state = LoginCoroutine(1, this).run() as NetworkState
        // postValue is used because this runs from IO coroutines. A failed state goes to
        // navigationLiveData, and the roles are not fetched.
        if (state == NetworkState.SUCCESS) fetchUserRoles() else navigationLiveData.postValue(state)
    }

    private suspend fun fetchUserRoles() = withContext(Dispatchers.Main) { LoginCoroutine(0, this@LoginViewModel).run() }

    /**
     * SAML: the user's details with the session cookies that the SAML page set, then the
     * finish of any online login. A failure is posted to [navigationLiveData] with its message.
     */
    suspend fun getAboutProduct() {
        // The success branch switches to Main because onLoginSuccess sets navigationLiveData.value
        // directly, and LiveData rejects setValue off the main thread.
        when (val result = loginService.getUserDetails()) {
            is SuccessResult -> withContext(Dispatchers.Main) { onLoginSuccess(result.data, true) }
            else -> {
                // The message is written onto NetworkState.FAILED itself, so observers read
                // whatever message was last stored on it. It is taken from ApiError first, then
                // NetworkFailure; ApiLoading or a null message falls back to the generic string.
                NetworkState.FAILED.message = (result as? ApiError)?.message ?: (result as? NetworkFailure)?.message ?: context.getString(R.string.untraced_error_message)
                navigationLiveData.postValue(NetworkState.FAILED)
            }
        }
    }

    /** Records that the mobile session ended (LoginCoroutine's last step), then uploads the stored audits. */
    fun terminateSession() {
        viewModelScope.launch { LoginCoroutine(8, this@LoginViewModel).run() }
    }

    /** Uploads the audits stored offline (LoginCoroutine step 7); its state is posted to [errorLiveData]. */
    fun syncOfflineAudits() {
        viewModelScope.launch { LoginCoroutine(7, this@LoginViewModel).run() }
    }

    /** Signs the last user out (LoginCoroutine step 4); its state is posted to [statusLiveData]. */
    fun logout() {
        viewModelScope.launch { LoginCoroutine(4, this@LoginViewModel).run() }
    }

    /** After a required password change: the first factor again. */
    suspend fun verifySuccessfulPasswordChange() = withContext(Dispatchers.Main) { DomainAuthLoader(this@LoginViewModel).load() }

    /** The device's screen lock was proved (quick unlock): the user counts as authenticated. */
    fun onDeviceCredentialVerified() {
        // Only the flag is set; no server call is made.
        loginPreference.isUserAuthenticated = true
    }

    /** After a failed fetch of the organisation's settings: the fetch again (web second factor). */
    fun fetchSecondFactor() {
        viewModelScope.launch(Dispatchers.IO) {
            // Uses the same 6500 threshold as onLoginSuccess. For example, build 6400 skips the
            // settings and fetches the roles directly.
            if (productVersionCompat.buildNumber >= 6500) fetchGeneralSettings() else fetchUserRoles()
        }
    }

    fun startSessionCheck() {
        // Replacing the completed placeholder makes sessionJob active for as long as the check
        // runs.
        sessionJob = viewModelScope.launch(Dispatchers.IO) {
            checkSession()
        }
    }

    /**
     * Posts ApiLoading, then the final result, to serverResultLiveData. On success it saves the
     * server and its first factor, and posts the domain list and a preselected domain.
     */
    fun loadServerDetails(baseUrl: String) {
        serverJob = viewModelScope.launch(Dispatchers.IO) {
            val serverResult = serverResultLiveData as MutableLiveData<ServerResponse<ServerDetailsResponse>>
            serverResult.postValue(ApiLoading())
            // The path is appended to baseUrl as given.
            var result: ServerResponse<ServerDetailsResponse> = loginService.getServerDetails("$baseUrl/api/json/request?OPERATION_NAME=GET_AUTHENTICATION_MODE")
            val isSuccess = result is SuccessResult
            // The preferences below are written before the build check at 235, so a server that is
            // then rejected is still saved as set.
            if (isSuccess) {
                (result as SuccessResult<ServerDetailsResponse>).data.let {
                    loginPreference.firstFactor = it.firstFactor
                    serverPreference.buildNumber = it.buildNumber
                    serverPreference.isServerSet = true
                    serverPreference.serverUrl = baseUrl
                    serverPreference.isMSPSupported = it.isMSP
                    serverPreference.termsTitle = it.termsTitle.orEmpty()
                    serverPreference.termsMessage = it.termsMessage.orEmpty()
                    serverPreference.privacyTitle = it.privacyTitle.orEmpty()
                    serverPreference.privacyMessage = it.privacyMessage.orEmpty()
                    firstFactor = it.firstFactor

                    val domainList = ArrayList<ServerDetailsResponse.Domain>()

                    // AD and AZUREAD, and LDAP from build 6310, list the server's domains. Any
                    // other factor except LOCAL becomes one domain named after the factor. For
                    // example, LDAP on build 6000 gives [LDAP], while AD with domains A and B plus
                    // local auth gives [A, B, LOCAL].
                    if (it.firstFactor.toString() == "AD" || it.firstFactor.toString() == "AZUREAD" || (it.firstFactor.toString() == "LDAP" && productVersionCompat.buildNumber >= 6310)) {
                        if (!it.domains.isNullOrEmpty()) {
                            // isNullOrEmpty has already excluded null here.
                            domainList.addAll(it.domains!!)
                        }
                    } else {
                        if (it.firstFactor.toString() != "LOCAL") {
                            domainList.add(ServerDetailsResponse.Domain(it.firstFactor.toString()))
                        }
                    }

                    if (it.isLocalAuthEnabled) {
                        // A LOCAL first factor adds nothing in the branch above, so LOCAL appears
                        // at most once.
                        domainList.add(ServerDetailsResponse.Domain("LOCAL"))
                    }

                    // With an empty list, no domain is posted and selectedDomainLiveData keeps its
                    // earlier value, which may be null.
                    if (domainList.isNotEmpty()) {
                        val defaultDomain = it.defaultDomain
                        // Preselect the default domain only when it is one of the listed domains
                        if (defaultDomain.isNotBlank() && domainList.any { d -> d.name == defaultDomain }) {
                            // A new Domain is built from the name instead of reusing the matching
                            // list entry.
                            selectedDomainLiveData.postValue(ServerDetailsResponse.Domain(it.defaultDomain))
                        } else {
                            selectedDomainLiveData.postValue(domainList[0])
                        }
                    }
                    (domainsLiveData as MutableLiveData<List<ServerDetailsResponse.Domain>>).postValue(domainList)
                }
            }

            // For example, a server on build 5900 answers successfully but is reported as ApiError
            // 1003 with the unsupported prompt.
            if (isSuccess && productVersionCompat.buildNumber < 6000) {
                result = ApiError(1003, context.getString(R.string.mobile_support_not_available_prompt))
            }
            // postValue keeps only the latest pending value, so observers may never see ApiLoading
            // if the request finishes first.
            serverResult.postValue(result)
        }
    }

    /**
     * Must run on the main thread, because it sets navigationLiveData.value directly on builds
     * 6500 and later.
     */
    fun onLoginSuccess(authDetails: AuthenticationDetails, isFromSaml: Boolean) {
        networkUtil.cachedBuildNumber = ""

        // The tables are wiped only when a different user signs in after a stored one; a first
        // login (empty userId) keeps them. runBlocking holds this thread until the wipe ends, so
        // the organisation insert launched below cannot be erased by it.
        if (loginPreference.userId != "" && loginPreference.userId != authDetails.userId) {
            runBlocking(viewModelScope.coroutineContext + Dispatchers.IO) {
                appDatabase.clearAllTables()
            }
            AnalyticsTracker.addEvent(RateMe.LOGIN.name, RateMe::class.java.simpleName, HashMap())
        }

        loginPreference.isLoggedIn = true
        loginPreference.isUserAuthenticated = true
        loginPreference.isSessionTerminated = false
        loginPreference.userId = authDetails.userId
        loginPreference.userFullName = authDetails.userFullname
        loginPreference.userLanguage = authDetails.userLanguage
        // A SAML login keeps the credential the user typed; other logins store the server's login
        // name.
        loginPreference.userPrimaryCredential = if (isFromSaml) primaryCredential else authDetails.userLoginName
        loginPreference.userLoginName = authDetails.userLoginName
        loginPreference.userRole = authDetails.userRole
        loginPreference.userMailId = authDetails.userMailId
        loginPreference.authKey = authDetails.authKey
        loginPreference.isSwiftLoginEnable = authDetails.isFingerPrintAuthAccess
        loginPreference.passwordDisplayTimeout = authDetails.passwordDisplayTimeout
        loginPreference.isRemoteSessionOnMobileEnabled = authDetails.isRemoteSessionOnMobileEnabled
        loginPreference.skipSaml = isFromSaml
        loginPreference.isPamUser = isFromSaml

        if (isFromSaml) {
            // A SAML login requires a selected domain; if none was ever posted, the !! throws
            // NullPointerException.
            loginPreference.domainName = selectedDomainLiveData.value!!.name
        }

        // Organization setup from the org matching the logged-in org URL name
        val orgDetail = authDetails.orgList?.firstOrNull { it.orgUrlName.equals(orgUrlName, ignoreCase = true) }
        // The organisations are kept for the organisation switch, which lists them from the database.
        authDetails.orgList?.let { viewModelScope.launch(Dispatchers.IO) { appDatabase.orgDetailDao().insertOrgDetails(it) } }
        orgDetail?.let { detail ->
            organizationPreference.orgName = detail.orgName
            organizationPreference.loggedInOrgName = detail.orgName
            organizationPreference.orgId = detail.orgId
            organizationPreference.loggedInOrgId = detail.orgId
            organizationPreference.orgUrlName = detail.orgUrlName
            organizationPreference.loggedInOrgUrlName = detail.orgUrlName
            // The offline cache is on only when neither the server-wide flag nor the
            // organisation's own flag disables it.
            organizationPreference.isOfflineCacheEnabled = !authDetails.isOfflineCacheDisabled && !detail.isMobileOfflineDisabled
        } ?: run {
            // No organization matches the logged-in org URL name
            organizationPreference.orgName = organizationPreference.loggedInOrgUrlName
            organizationPreference.loggedInOrgName = organizationPreference.loggedInOrgUrlName
            organizationPreference.orgUrlName = organizationPreference.loggedInOrgUrlName
            organizationPreference.isOfflineCacheEnabled = !authDetails.isOfflineCacheDisabled
        }

        // The session-only flags are reset, so a new login asks for the passphrase and the
        // quick-login prompt again.
        personalPreference.run {
            isPassphraseValidatedForThisSession = false
            isSwiftLoginEnablePromptShown = false
            isPersonalEnabled = authDetails.isPersonalTabEnabled
            isPersonalOfflineEnabled = !authDetails.isPersonalPassOfflineCacheDisabled
        }

        // Save language in Gson adapter
        gsonUtil.userLanguage = loginPreference.userLanguage

        // Save User Details in InMemoryDatabase
        val userId = authDetails.userId

        // The coroutine reads the password field when it runs, not at launch. The in-memory table
        // is cleared first, so only this user's entry remains.
        viewModelScope.launch(Dispatchers.IO) {
            appInMemoryDatabase.clearAllTables()
            appInMemoryDatabase.getMapperDao().insert(UserDetails(userId, SecureData(password)))
        }
        if (productVersionCompat.buildNumber >= 6500) {
            // LOADING is set synchronously, before the IO work starts, so the screen shows
            // progress first.
            navigationLiveData.value = NetworkState.LOADING
            viewModelScope.launch(Dispatchers.IO) {
                fetchGeneralSettings()
            }
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                fetchUserRoles()
            }
        }
    }

    /**
     * Every flag is overwritten on each call, so a permission missing from the list turns its flag
     * off. For example, ["ResourceGroup"] leaves only isResourceGroupEnabled true.
     */
    fun updateUserRolePermissions(permissions: List<String>) {
        userRolePreference.isAccessControlEnabled = permissions.contains("AccessControl_Authorize")
        userRolePreference.isResourceGroupEnabled = permissions.contains("ResourceGroup")
        userRolePreference.isAutoLogonEnabled = permissions.contains("AutoLogon")
        userRolePreference.isSshKeysManagementEnabled = permissions.contains("SSHKey_Manage")
        userRolePreference.isCertificateManagementEnabled = permissions.contains("SSLCertificate")
        userRolePreference.canViewSshKeys = permissions.contains("View_Keys")
        userRolePreference.canCreateSSSHKey = permissions.contains("Key_Creation")

        // From build 7000, viewing and acting have separate permissions. Below it, one permission
        // sets both: "CSR" on build 6800 makes canViewCsr and canPerformCsrOperations true.
        if (productVersionCompat.buildNumber >= 7000) {
            userRolePreference.canViewCsr = permissions.contains("View_Csr")
            userRolePreference.canPerformCsrOperations = permissions.contains("Create_Import_Csr")
            userRolePreference.canViewCertificates = permissions.contains("View_Ssl_Certificate")
            userRolePreference.canPerformCertificateOperations = permissions.contains("Create_Add_Ssl_Certificate")
        } else {
            userRolePreference.canViewCsr = permissions.contains("CSR")
            userRolePreference.canPerformCsrOperations = permissions.contains("CSR")
            userRolePreference.canViewCertificates = permissions.contains("Certificates")
            userRolePreference.canPerformCertificateOperations = permissions.contains("Certificates")
        }
    }
}
