// Stand-in for the analytics SDK (not served): the application context it keeps, and its settings file.
package appticscontext

import android.content.Context
import android.content.SharedPreferences

object AppContextProvider {
    lateinit var appContext: Context

    fun getPreferences(): SharedPreferences = appContext.getSharedPreferences("zennonix_sdk", Context.MODE_PRIVATE)
}
