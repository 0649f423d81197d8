package personal

import app.api.PersonalApi
import app.util2.ProductVersionCompat
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.preferences.PersonalPreferences
import offline.OfflineModeDelegate
import scope.AppCoroutineScope

/** What the personal categories' list loads with: the stores, the server and the scope of its loads. */
class PersonalCategoriesDependencies(
    val appExecutors: AppCoroutineScope,
    val offlineModeDelegate: OfflineModeDelegate,
    val appDatabase: AppDatabase,
    val appInMemoryDatabase: AppInMemoryDatabase,
    val personalService: PersonalApi,
    val personalPreferences: PersonalPreferences,
    val productVersionCompat: ProductVersionCompat
)
