package app.accessrequest

import app.api.PasswordRequestApi
import app.util2.ProductVersionCompat
import com.calvodex.pam360.preferences.LoginPreferences

/** What the access-request widget takes from the app's component (di.HiltComponentHolder implements it). */
interface AccessRequestWidgetEntryPoint {
    val loginPreferences: LoginPreferences
    val productVersionInfo: ProductVersionCompat
    val passwordRequestApi: PasswordRequestApi
}
