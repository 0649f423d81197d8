package com.calvodex.pam360

import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric

/**
 * Android creates the manifest's content providers (here androidx.startup's, which starts the process
 * lifecycle and WorkManager, and the file preview's file provider) before the Application starts; Robolectric does not, so the runner
 * creates them as soon as the Application is there.
 */
object HostProviders {
    @JvmStatic
    fun install() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
    }
}
