/*
 * Holds the state of a form that creates or edits a personal account in one category. It keeps
 * field values by name, TOTP settings, password policies and the LiveData states its screen
 * observes. Construction starts loading the category's field layout: with password-policy support,
 * fields and policies are fetched concurrently through PersonalTaskLambda, otherwise fields alone.
 * In edit mode the saved account JSON fills fieldValues, accountId and the TOTP settings before
 * the fields response is posted. buildRequestParams turns the held values into the body that
 * saveAccount sends, and several properties are only second names for the same LiveData or maps.
 */
package app.formvalidation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.api.PasswordPolicyApi
import app.api.PersonalApi
import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import app.tasks.AppBackgroundCoroutine
import app.util2.ProductVersionCompat
import app.util2.encodeUrlComponent
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.TelnoVanCustomField
import com.calvodex.pam360.data.model.TelnoVanFieldsResponse
import com.calvodex.pam360.data.model.PasswordPolicy
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.util.TotpUtil.Algorithm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import me.BooleanValue
import me.ElementView
import org.json.JSONObject
import java.util.HashMap

class PersonalViewModel(
    val personalService: PersonalApi,
    val personalPreferences: PersonalPreferences,
    val passwordGeneratorService: PasswordPolicyApi,
    val gsonUtil: GsonUtil,
    val productVersionCompat: ProductVersionCompat,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    val fieldsState: MutableLiveData<NetworkState> = MutableLiveData(NetworkState.NOTHING)
    val saveState: MutableLiveData<NetworkState> = MutableLiveData(NetworkState.NOTHING)
    val fieldsResponse: MutableLiveData<TelnoVanFieldsResponse> = MutableLiveData()
    /**
     * Field values by field name, filled by applyAccountDetails and the form, and read by
     * buildRequestParams, which drops every key containing "TOTP".
     */
    val fieldValues: HashMap<String, String> = HashMap()
    val fieldLabels: HashMap<String, String> = HashMap()
    val fieldHints: HashMap<String, String> = HashMap()
    val fieldTypes: HashMap<String, String> = HashMap()
    var pendingFields: List<TelnoVanCustomField> = emptyList()
    val passwordResult: MutableLiveData<Any?> = MutableLiveData()
    val generatedPassword: MutableLiveData<Pair<String, NetworkState>> = MutableLiveData("" to NetworkState.NOTHING)
    /**
     * category_id must be in the saved state; if it is absent, the !! throws while the view model
     * is constructed.
     */
    val categoryId: String = savedStateHandle.get<String>("category_id")!!
    val editMode: Boolean = savedStateHandle.get<Boolean>("edit_mode") ?: false
    /**
     * Only parsed when editMode is true, by applyAccountDetails.
     */
    val accountDetailsRaw: String = savedStateHandle.get<String>("account_details_raw") ?: ""
    /**
     * Set only by applyAccountDetails; reading it earlier throws
     * UninitializedPropertyAccessException, and saveAccount reads it only in edit mode.
     */
    lateinit var accountId: String
    /**
     * When true, buildRequestParams sends an empty TOTP_SECRET so a removed TOTP is cleared.
     */
    var clearTotpSecret: Boolean = false
    var totpConfigured: Boolean = false
    var totpSecret: String = ""
    /**
     * These defaults (6 digits, SHA512, 30) match the fallbacks applyAccountDetails uses when the
     * saved account omits a value.
     */
    var totpDigits: String = "6"
    var totpAlgorithm: Algorithm = Algorithm.SHA512
    var totpValidity: String = "30"

    init {
        // Loading begins as soon as the view model exists, so the screen only needs to observe
        // fieldsState and fieldsResponse.
        fetchCategoryFields()
    }

    fun fetchCategoryFields() {
        if (productVersionCompat.isPasswordPolicySupported()) {
            viewModelScope.launch(Dispatchers.IO) {
                // postValue is used because this runs on an IO thread; the value reaches observers
                // on the main thread.
                fieldsState.postValue(NetworkState.LOADING)
                val task = PersonalTaskLambda(this@PersonalViewModel)
                // Both requests start before either is awaited, so they run concurrently; policies
                // are awaited first, then fields.
                val fieldsRequest = async { task.fetchFieldsRaw() }
                val policiesRequest = async { task.fetchPolicies() }
                val policiesResult = policiesRequest.await()
                // A failed policy fetch is ignored and leaves passwordPolicies as it was; only the
                // fields result sets fieldsState.
                if (policiesResult is SuccessResult) {
                    passwordPolicies = policiesResult.data.policies
                }
                when (val result = fieldsRequest.await()) {
                    is SuccessResult -> {
                        // Account values are applied before fieldsResponse is posted, so observers
                        // that build the form from it already find fieldValues filled.
                        if (editMode) {
                            applyAccountDetails(result.data)
                        }
                        fieldsResponse.postValue(result.data)
                        fieldsState.postValue(NetworkState.SUCCESS)
                    }
                    is ApiError -> fieldsState.postValue(NetworkState.FAILED.apply { code = result.code; message = result.message })
                    is NetworkFailure -> fieldsState.postValue(NetworkState.NETWORK_ERROR.apply { code = result.code; message = result.message })
                    else -> Unit
                }
            }
        } else {
            // Builds without password-policy support fetch only the fields, with the same handling
            // of each result.
            viewModelScope.launch(Dispatchers.IO) {
                fieldsState.postValue(NetworkState.LOADING)
                val encodedPassphrase = personalPreferences.personalPassphrase.encodeUrlComponent(productVersionCompat.passphraseEncoding())
                when (val result = personalService.getTelnoVanFields(encodedPassphrase, categoryId)) {
                    is SuccessResult -> {
                        if (editMode) {
                            applyAccountDetails(result.data)
                        }
                        fieldsResponse.postValue(result.data)
                        fieldsState.postValue(NetworkState.SUCCESS)
                    }
                    is ApiError -> fieldsState.postValue(NetworkState.FAILED.apply { code = result.code; message = result.message })
                    is NetworkFailure -> fieldsState.postValue(NetworkState.NETWORK_ERROR.apply { code = result.code; message = result.message })
                    else -> Unit
                }
            }
        }
    }

    /**
     * Generate password for a field
     */
    fun generatePassword(password: String, policy: String, viewTag: String) {
        // The work runs on the IO dispatcher inside viewModelScope, so it is cancelled when the
        // view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            AppBackgroundCoroutine(this@PersonalViewModel, viewTag, password, policy).generate()
        }
    }

    /** The form's states under the names that its screen observes. */
    val categoryFieldsState: MutableLiveData<NetworkState> get() = fieldsState
    /**
     * Each alias returns the same object as its backing property, so posting to one is seen
     * through the other.
     */
    val accountFieldsState: MutableLiveData<TelnoVanFieldsResponse> get() = fieldsResponse
    val saveAccountState: MutableLiveData<NetworkState> get() = saveState
    val passwordValidationState: MutableLiveData<Pair<String, NetworkState>> get() = generatedPassword

    /** The organisation's password policies, one of them the default. */
    @Volatile
    var passwordPolicies: List<PasswordPolicy> = emptyList()

    /** Whether each password field shows its text, by the field's name. */
    val showPasswordStates = HashMap<String, Boolean>()
    val passwordVisibility: HashMap<String, Boolean> get() = showPasswordStates

    /** Whether each password field's policy check has answered, by the field's name. */
    val passwordCheckStates = HashMap<String, Boolean>()
    val checkedPasswordFields: HashMap<String, Boolean> get() = passwordCheckStates

    /** The policy checks that passed, by the password block's tag. */
    val passwordPolicyResults = HashMap<String, Boolean>()

    /** The account's TOTP: set up, and changed in this form. */
    var isTotpConfigured: Boolean
        get() = totpConfigured
        /**
         * The explicit JVM name gives Java callers setIsTotpConfigured as the setter.
         */
        @JvmName("setIsTotpConfigured")
        set(value) {
            totpConfigured = value
            // A removed TOTP is cleared on the server when the account is saved.
            clearTotpSecret = !value
        }
    /**
     * Read-only view of the same flag that isTotpConfigured sets.
     */
    val isTotpEnabled: Boolean get() = totpConfigured
    var isTotpModified = false

    /** Checks [password] against [policy] for the password block tagged [tag]. */
    fun validatePasswordPolicy(password: String, policy: String, tag: String) = generatePassword(password, policy, tag)

    /** Loads the category's fields again. */
    fun refreshFields() = fetchCategoryFields()

    /** The account as the form holds it, as a JSON object. */
    fun buildAccountDetails(isValid: Boolean): com.google.gson.JsonObject = buildRequestParams(isValid).toJsonObject()

    /** The policy picked for each password field, by the field's tag ("password_" and its name). */
    val selectedPolicies = HashMap<String, String>()

    /** The picked policies, under the name that the generate button reads. */
    val policyMap: HashMap<String, String> get() = selectedPolicies

    /**
     * Generates a password by [policy] for the field tagged [fieldName]; it comes back through
     * [passwordResult] under a tag that holds [fieldName].
     */
    fun generateAndSendOTP(policy: String, fieldName: String) {
        // The request body is {"POLICYNAME": policy} and the tag is "passwordGenerator_" plus
        // fieldName; only a SuccessResult is posted, and failures leave passwordResult unchanged.
        viewModelScope.launch(Dispatchers.IO) {
            val body = com.google.gson.JsonObject().apply { addProperty("POLICYNAME", policy) }
            val result = passwordGeneratorService.generatePassword(body.toString(), "passwordGenerator_$fieldName")
            if (result is SuccessResult) passwordResult.postValue(result.data)
        }
    }

    /**
     * Build the params map
     */
    fun buildRequestParams(
        isValid: Boolean
    ): ElementView {
        val elementView = ElementView()
        // The filter matches "TOTP" case-sensitively, so TOTP values are sent only from the
        // dedicated totp properties below.
        val tempHolder = fieldValues.filterKeys { !it.contains("TOTP") }

        for ((k, v) in tempHolder) {
            elementView.put(k, v)
        }

        // TOTP values are only sent to builds 6600 and later
        if (productVersionCompat.buildNumber >= 6600) {
            // The clear runs first so a configured TOTP overwrites it. For example, with
            // clearTotpSecret true and totpConfigured false, only TOTP_SECRET="" is sent.
            // applyAccountDetails sets totpConfigured directly without touching clearTotpSecret,
            // so the two are opposites only after the isTotpConfigured setter runs.
            if (clearTotpSecret) {
                elementView.put("TOTP_SECRET", "")
            }
            if (totpConfigured) {
                // The secret is sent uppercased, for example "jbsw" becomes "JBSW".
                elementView.put("TOTP_SECRET", totpSecret.uppercase())
                elementView.put("TOTP_ALGORITHM", totpAlgorithm.name)
                elementView.put("TOTP_DIGITS", totpDigits)
                elementView.put("TOTP_VALIDITY", totpValidity)
            }
        }

        // For an invalid form the flag is put straight into members as a BooleanValue, not through
        // put like the string values.
        if (!isValid) {
            elementView.members.put("IS_TOTP_CONFIGURED", BooleanValue(totpConfigured))
        }

        return elementView
    }

    companion object {
        /**
         * Apply account details
         * @param fieldsModel the model containing metadata about field types
         */
        internal fun PersonalViewModel.applyAccountDetails(fieldsModel: TelnoVanFieldsResponse) {
            // Parses the account JSON carried in the saved state.
            val jsonElement = JSONObject(accountDetailsRaw)
            val defaultFieldsList = fieldsModel.defaultFields
            val customFieldsList = fieldsModel.customFields.list

            // getString throws JSONException if ACCOUNTID is absent, which ends this loading
            // coroutine before fieldsResponse or SUCCESS is posted.
            accountId = jsonElement.getString("ACCOUNTID")
            totpConfigured = jsonElement.optBoolean("IS_TOTP_CONFIGURED", false)

            // TOTP details are read only when the account has TOTP configured; otherwise the
            // defaults stay in place.
            if (totpConfigured) {
                totpSecret = jsonElement.optString("TOTP_SECRET", "")
                totpAlgorithm = Algorithm.fromValue(jsonElement.optString("TOTP_ALGORITHM", "SHA512"))
                totpDigits = jsonElement.optString("TOTP_DIGITS", "6")
                totpValidity = jsonElement.optString("TOTP_VALIDITY", "30")
            }

            // Only fields present in the JSON are copied, and optString turns non-string values
            // into their text. A field the JSON lacks keeps any value fieldValues already holds.
            for (df in defaultFieldsList) {
                if (jsonElement.has(df.name)) {
                    val value = jsonElement.optString(df.name)
                    fieldValues[df.name] = value
                }
            }

            // Custom fields are copied after default fields, so a custom field with the same name
            // overwrites the default field's value.
            for (cf in customFieldsList) {
                if (jsonElement.has(cf.name)) {
                    val value = jsonElement.optString(cf.name)
                    fieldValues[cf.name] = value
                }
            }
        }
    }
}
