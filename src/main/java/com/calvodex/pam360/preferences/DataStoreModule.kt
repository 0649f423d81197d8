/*
 * Builds the DataStore that holds GeneralSettings, written with the given serializer to a file in
 * the app's datastore directory.
 */
package com.calvodex.pam360.preferences

import android.content.Context
import com.calvodex.pam360.data.model.GeneralSettings
import com.calvodex.pam360.preferences.protostore.GeneralSettingsSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.dataStoreFile
import kotlinx.coroutines.Dispatchers

object DataStoreModule {

    fun provideGeneralSettingsDataStore(
        context: Context,
        generalSettingsSerializer: GeneralSettingsSerializer
    ): DataStore<GeneralSettings> {
        return DataStoreFactory.create(
            serializer = generalSettingsSerializer,
            scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
            produceFile = {
                context.dataStoreFile("general_setting_preferences")
            }
        )
    }
}
