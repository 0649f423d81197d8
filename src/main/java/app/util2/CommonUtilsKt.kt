/*
 * Top-level helpers for the Android screens of the app: they map the app's enums to AppCompat
 * night-mode values, to secondary auth modes and to string resource ids, and they wrap toasts,
 * clipboard clearing, text checks and unit conversion. The only shared state is resourcesCache,
 * which holds one Resources object per Locale. getLocalizedResources fills that cache through
 * createLocalizedResources, and parsePasswordStatus reads it to recognise status text written in
 * the server's language. fetchSupportedBiometrics and toSwiftLogin turn the auth manager's modes
 * into login choices, and toSecondaryAuthMode maps a choice back.
 */
package app.util2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.widget.EditText
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.MutableLiveData
import app.auth.SecondaryAuthMode
import app.serialization.dispatch.ArgumentMapperLambda
import app.util.AppServices
import com.calvodex.pam360.R
import com.calvodex.pam360.util.ClipboardTimeout
import com.calvodex.pam360.util.KeepAlivePeriod
import com.calvodex.pam360.data.model.PasswordRequestStatus
import com.calvodex.pam360.data.model.PasswordStatus
import com.calvodex.pam360.util.ResourceFilter
import com.calvodex.pam360.data.model.SecondFactor
import com.calvodex.pam360.util.SkipPassphrasePeriod
import com.calvodex.pam360.util.SwiftLogin
import com.calvodex.pam360.util.UIMode
import com.calvodex.pam360.data.model.StatusInfo
import java.net.URLEncoder
import java.util.Locale
import java.util.regex.Pattern

/**
 * matches() needs the whole string to fit the pattern, not just part of it, so
 * "abc".matchesRegex("b") is false. The pattern is compiled again on every call.
 */
fun String.matchesRegex(regex: String): Boolean {
    return Pattern.compile(regex).matcher(this).matches()
}

/**
 * Holds one Resources per Locale, filled lazily by getLocalizedResources and reused on later calls
 * for the same locale.
 */
val resourcesCache = HashMap<Locale, Resources>()

fun Long.percentageOf(totalValue: Int): Int {
    if (this.equals(0)) return 0
    // Computes the share as a float, scales it to percent and rounds it to the nearest integer
    // with Math.rint. For example, 2 of 3 gives 66.67, which becomes 67.
    return Math.rint((this.toFloat() / totalValue.toFloat() * 100).toDouble()).toFloat().toInt()
}

fun Context.showToastResource(resourceId: Int) {
    showShortToast(getString(resourceId))
}

fun Context.showShortToast(message: String) {
    android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show()
}

fun EditText.clearText() {
    this.setText("")
}

/**
 * The cast lets null be assigned whatever the LiveData's type argument is. LiveData.value setters
 * must run on the main thread.
 */
@Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
inline fun MutableLiveData<*>.clearLiveDataValue() {
    (this as MutableLiveData<Any?>).value = null
}


fun clearClipboard(context: Context) {
    val clipboard = context.getSystemService(ClipboardManager::class.java)
    if (clipboard != null) {
        clipboard.clearPrimaryClip()
        // Putting a one-space plain-text clip in place means anything that reads the clipboard
        // afterwards gets a single space, not the earlier text.
        val clip = ClipData.newPlainText(" ", " ")
        clipboard.setPrimaryClip(clip)
    }
}

/**
 * Lists three modes in the order light, night, system. BATTERY is not included even though the
 * other mappings handle it.
 */
fun UIMode.Companion.allUiModes(): ArrayList<UIMode> {
    val uiModes = ArrayList<UIMode>()
    uiModes.add(UIMode.LIGHT)
    uiModes.add(UIMode.NIGHT)
    uiModes.add(UIMode.SYSTEM)
    return uiModes
}

fun String.unescapeUnicode(): String {
    // Finds each backslash-u followed by exactly four hex digits. Each match is replaced with
    // whatever the mapper lambda returns for it, and text outside the matches stays as it was.
    return this.replace("""\\u([0-9A-Fa-f]{4})""".toRegex(), ArgumentMapperLambda(5) as (MatchResult) -> CharSequence)
}

/** The same, with the value as the first argument, as the personal search's view model calls it. */
@JvmName("encodeUrlComponentOf")
fun encodeUrlComponent(value: String, encode: Boolean) = value.encodeUrlComponent(encode)

/**
 * With encode false the string comes back unchanged. Otherwise it gets form encoding, so spaces
 * become '+' and reserved characters are percent-escaped: "a b&c" becomes "a+b%26c".
 */
fun String.encodeUrlComponent(encode: Boolean): String {
    var result = this;
    if (encode) {
        // The Charset overload exists only from API 33. Older devices use the single-argument
        // form, which takes the platform's default charset.
        result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            URLEncoder.encode(result, Charsets.UTF_8)
        } else {
            URLEncoder.encode(result)
        }
    }
    return result
}

fun Context.dpToPx(dp: Int): Float {
    // Multiplies by the display density, so 16 dp on a screen of density 2.625 gives 42.0 px. The
    // result is not rounded.
    return dp * resources.displayMetrics.density
}

/**
 * Gives the AppCompatDelegate night-mode constant for each UI mode. The when is exhaustive, so
 * adding a UIMode entry needs a branch here.
 */
fun UIMode.uiModeToValue(): Int {
    return when (this) {
        UIMode.LIGHT -> {
            AppCompatDelegate.MODE_NIGHT_NO
        }

        UIMode.NIGHT -> {
            AppCompatDelegate.MODE_NIGHT_YES
        }

        UIMode.BATTERY -> {
            AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
        }

        UIMode.SYSTEM -> {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
    }
}

/**
 * NOTHING maps to the no-selection mode. toSwiftLogin maps that mode back to NOTHING through its
 * else branch, so the round trip holds.
 */
fun SwiftLogin.toSecondaryAuthMode(): SecondaryAuthMode {
    return when (this) {
        SwiftLogin.NOTHING -> {
            SecondaryAuthMode.NO_SECONDARY_AUTH_MODE_SELECTED
        }

        SwiftLogin.BIOMETRICS -> {
            SecondaryAuthMode.BIOMETRICS
        }

        SwiftLogin.FINGER_PRINT -> {
            SecondaryAuthMode.FINGERPRINT
        }

        SwiftLogin.PIN -> {
            SecondaryAuthMode.PIN_CODE
        }

        SwiftLogin.CONFIRM_CREDENTIALS -> {
            SecondaryAuthMode.CONFIRM_CREDENTIALS
        }
    }
}

fun getColorCompat(context: Context, color: Int): Int {
    // Passing a null theme means the colour is read straight from resources, with no theme
    // attributes resolved.
    return context.resources.getColor(color, null)
}

fun Context.getPrimaryContainerColor(): Int {
    val typedValue = TypedValue()
    val theme: Resources.Theme = theme
    // resolveRefs is true, so a reference is followed to its final value. If the theme lacks the
    // attribute, typedValue is left untouched and data stays 0.
    theme.resolveAttribute(R.attr.colorPrimaryContainer, typedValue, true)
    return typedValue.data
}

/**
 * Each filter maps to the string resource id of its bottom-sheet title. The callers resolve the
 * text themselves.
 */
fun ResourceFilter.fetchTitleForFilter(): Int {
    return when (this) {
        ResourceFilter.ALLMYPASSWORD -> {
            R.string.resource_filter_bottom_sheet_fragment_allmypassword_title
        }

        ResourceFilter.FAVOURITEPASSWORD -> {
            R.string.resource_filter_bottom_sheet_fragment_favouritepassword_title
        }

        ResourceFilter.RECENTLYACCESSEDPASSWORD -> {
            R.string.resource_filter_bottom_sheet_fragment_recentlyaccessedpassword_title
        }

        ResourceFilter.WINDOWSRDPPASSWORD -> {
            R.string.resource_filter_bottom_sheet_fragment_windowsrdppassword_title
        }

        ResourceFilter.LINUXSSHPASSWORD -> {
            R.string.resource_filter_bottom_sheet_fragment_linuxsshpassword_title
        }
    }
}

/**
 * Returns a string resource id for each second factor. The exhaustive when means a new
 * SecondFactor entry will not compile until a branch is added.
 */
fun SecondFactor.getDisplayName(): Int {
    return when (this) {
        SecondFactor.EMAILPASSWORD_AUTH -> {
            R.string.second_factor_email_auth_display_name
        }

        SecondFactor.PHONE_AUTH -> {
            R.string.second_factor_phone_auth_display_name
        }

        SecondFactor.SMSPASSWORD_AUTH -> {
            R.string.second_factor_sms_auth_display_name
        }

        SecondFactor.GOOGLE_AUTH -> {
            R.string.second_factor_google_auth_display_name
        }

        SecondFactor.RSA_AUTH -> {
            R.string.second_factor_rsa_auth_display_name
        }

        SecondFactor.MICROSOFT_AUTH -> {
            R.string.second_factor_microsoft_auth_display_name
        }

        SecondFactor.YUBIKEY_AUTH -> {
            R.string.second_factor_yubikey_auth_display_name
        }

        SecondFactor.OKTAVERIFY_AUTH -> {
            R.string.second_factor_okta_verify_auth_display_name
        }

        SecondFactor.VASCO_AUTH -> {
            R.string.second_factor_radius_auth_display_name
        }

        SecondFactor.DUO_AUTH -> {
            R.string.second_factor_duo_auth_display_name
        }

        SecondFactor.ONE_AUTH -> {
            R.string.second_factor_one_auth_display_name
        }

        SecondFactor.ORACLE_AUTH -> {
            R.string.second_factor_oracle_auth_display_name
        }
    }
}

/**
 * Maps each clipboard timeout option to the resource id of its label.
 */
fun ClipboardTimeout.getDisplayName(): Int {
    return when (this) {
        ClipboardTimeout.NEVER -> {
            R.string.clipboard_timeout_never
        }

        ClipboardTimeout.SECS_30 -> {
            R.string.clipboard_timeout_30_secs
        }

        ClipboardTimeout.SECS_60 -> {
            R.string.clipboard_timeout_60_secs
        }

        ClipboardTimeout.SECS_90 -> {
            R.string.clipboard_timeout_90_secs
        }

        ClipboardTimeout.SECS_120 -> {
            R.string.clipboard_timeout_120_secs
        }
    }
}

/**
 * Maps each keep-alive period to the resource id of its label.
 */
fun KeepAlivePeriod.getDisplayName(): Int {
    return when (this) {
        KeepAlivePeriod.NEVER -> {
            R.string.keep_alive_never
        }

        KeepAlivePeriod.ONE_HOUR -> {
            R.string.keep_alive_one_hour
        }

        KeepAlivePeriod.TWO_HOUR -> {
            R.string.keep_alive_two_hour
        }

        KeepAlivePeriod.FOUR_HOUR -> {
            R.string.keep_alive_four_hours
        }

        KeepAlivePeriod.EIGHT_HOUR -> {
            R.string.keep_alive_eight_hours
        }
    }
}

/**
 * Maps each skip-passphrase period to the resource id of its label.
 */
fun SkipPassphrasePeriod.getDisplayName(): Int {
    return when (this) {
        SkipPassphrasePeriod.NEVER -> {
            R.string.skip_passphrase_never
        }

        SkipPassphrasePeriod.SECONDS_30 -> {
            R.string.skip_passphrase_timeout_30_secs
        }

        SkipPassphrasePeriod.SECONDS_60 -> {
            R.string.skip_passphrase_timeout_60_secs
        }

        SkipPassphrasePeriod.SECONDS_90 -> {
            R.string.skip_passphrase_timeout_90_secs
        }

        SkipPassphrasePeriod.SECONDS_120 -> {
            R.string.skip_passphrase_timeout_120_secs
        }
    }
}

/**
 * Maps each login choice to the resource id of its label. CONFIRM_CREDENTIALS is shown with the
 * device screen-lock string.
 */
fun SwiftLogin.getDisplayName(): Int {
    return when (this) {
        SwiftLogin.NOTHING -> {
            R.string.swift_login_none
        }

        SwiftLogin.BIOMETRICS -> {
            R.string.swift_login_biometrics
        }

        SwiftLogin.FINGER_PRINT -> {
            R.string.swift_login_finger_print
        }

        SwiftLogin.PIN -> {
            R.string.swift_login_pin
        }

        SwiftLogin.CONFIRM_CREDENTIALS -> {
            R.string.swift_login_device_screen_lock
        }
    }
}

fun UIMode.getDisplayTitle(): Int {
    return when (this) {
        UIMode.NIGHT -> {
            R.string.ui_mode_night
        }

        UIMode.LIGHT -> {
            R.string.ui_mode_light
        }

        UIMode.BATTERY -> {
            R.string.ui_mode_battery
        }

        UIMode.SYSTEM -> {
            R.string.ui_mode_system
        }
    }
}

/**
 * Returns true at the first character outside the 7-bit ASCII range 0x00–0x7F, so "café" is true
 * once it reaches é. An empty or all-ASCII string gives false.
 */
fun String.isNonEnglishLanguageSupported(): Boolean {
    val disallowedCharPattern = "[^\\x00-\\x7F]".toRegex()
    this.forEach { char ->
        if (disallowedCharPattern.matches(char.toString())) {
            return true
        }
    }
    return false
}

fun Context.getLocalizedResources(serverLanguage: String): Resources {
    // Two server codes get fixed locales: "zh_tw" becomes Traditional Chinese and "pt" becomes
    // Brazilian Portuguese. Every other code is parsed as a BCP 47 language tag.
    val entry = when (serverLanguage) {
        "zh_tw" -> {
            Locale.TRADITIONAL_CHINESE
        }

        "pt" -> {
            Locale("pt", "BR")
        }

        else -> {
            Locale.forLanguageTag(serverLanguage)
        }
    }
    if (resourcesCache.containsKey(entry)) {
        return resourcesCache[entry]!!
    }
    // The Resources are built from the application context, so the cached object is not tied to
    // the context that asked for it.
    val localizedResource =
        applicationContext.createLocalizedResources(entry)
    resourcesCache[entry] = localizedResource
    return localizedResource
}

fun Context.createLocalizedResources(desiredLocale: Locale): Resources {
    // The configuration is copied so that the calling context's own configuration is not changed
    // when the locale is set.
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(desiredLocale)
    return createConfigurationContext(configuration).resources
}


/**
 * Recognises a status from text the server sends in its own language by comparing it with this
 * app's strings localised to that language.
 */
fun PasswordStatus.Companion.parsePasswordStatus(
    context: Context,
    rawString: String,
    serverLanguage: String
): PasswordStatus {
    val localizedResources = context.getLocalizedResources(serverLanguage)

    // The file check-in string is used as a regular expression and must match the entire raw
    // string. It is compiled even when an earlier branch already decides the result.
    val pattern: Pattern = Pattern.compile(
        localizedResources.getString(R.string.password_status_file_check_in)
    )

    // Branches are tried top to bottom and the first localised phrase found anywhere in rawString
    // wins. A string holding two of the phrases therefore gets the earlier status, so reordering
    // these lines can change results.
    return when {
        rawString.contains(localizedResources.getString(R.string.password_status_request)) -> PasswordStatus.REQUEST
        rawString.contains(localizedResources.getString(R.string.password_status_in_use)) -> PasswordStatus.IN_USE
        rawString.contains(localizedResources.getString(R.string.password_status_waiting)) -> PasswordStatus.WAITING
        rawString.contains(localizedResources.getString(R.string.password_status_check_in)) -> PasswordStatus.CHECK_IN
        rawString.contains(localizedResources.getString(R.string.password_status_check_out)) -> PasswordStatus.CHECK_OUT
        rawString.contains(localizedResources.getString(R.string.password_status_check_in_with_not_allowed)) -> PasswordStatus.CHECK_IN_WITH_ACCESS_NOT_ALLOWED
        rawString.contains(localizedResources.getString(R.string.password_status_not_allowed)) -> PasswordStatus.ACCESS_NOT_ALLOWED
        pattern.matcher(rawString).matches() -> PasswordStatus.CHECK_IN
        else -> PasswordStatus.NONE
    }
}


fun fetchSupportedBiometrics(): ArrayList<SwiftLogin> {
    // The supported modes are refreshed before they are read, so the list reflects what the device
    // offers now.
    val secondaryAuthManager = AppServices.secondaryAuthManager()
    secondaryAuthManager.refreshSupportedModes()
    val authModes: ArrayList<SecondaryAuthMode> =
        (secondaryAuthManager.supportedSecondaryAuthModes.clone()) as ArrayList<SecondaryAuthMode>
    val biometrics = ArrayList<SwiftLogin>()
    // NOTHING always comes first. Only biometrics, PIN and device credentials can follow, in that
    // order, so FINGERPRINT is not offered even when it is supported.
    biometrics.add(SwiftLogin.NOTHING)
    if (authModes.contains(SecondaryAuthMode.BIOMETRICS)) {
        biometrics.add(SwiftLogin.BIOMETRICS)
    }
    if (authModes.contains(SecondaryAuthMode.PIN_CODE)) {
        biometrics.add(SwiftLogin.PIN)
    }
    if (authModes.contains(SecondaryAuthMode.CONFIRM_CREDENTIALS)) {
        biometrics.add(SwiftLogin.CONFIRM_CREDENTIALS)
    }
    return biometrics
}

fun SecondaryAuthMode.toSwiftLogin(): SwiftLogin {
    // Any mode without a matching login choice, including the no-selection mode, falls back to
    // NOTHING.
    return when (this) {
        SecondaryAuthMode.FINGERPRINT -> {
            SwiftLogin.FINGER_PRINT
        }

        SecondaryAuthMode.BIOMETRICS -> {
            SwiftLogin.BIOMETRICS
        }

        SecondaryAuthMode.PIN_CODE -> {
            SwiftLogin.PIN
        }

        SecondaryAuthMode.CONFIRM_CREDENTIALS -> {
            SwiftLogin.CONFIRM_CREDENTIALS
        }

        else -> {
            SwiftLogin.NOTHING
        }
    }
}

fun StatusInfo.isRequestApproved(): Boolean {
    // A request counts as approved when its status is APPROVED or CHECKED_OUT.
    return this.status == PasswordRequestStatus.APPROVED || this.status == PasswordRequestStatus.CHECKED_OUT
}

fun Context.showLongToast(message: String) {
    android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_LONG).show()
}

/** The built-in logo, shown while the server's own logo loads or when it can't be had. */
fun getFallbackLogo(context: Context, isMspServer: Boolean): Int = R.drawable.app_logo

/** The built-in logo, shown when the server keeps the default one. */
fun initialCheckLogo(context: Context, isMspServer: Boolean): Int = R.drawable.app_logo
