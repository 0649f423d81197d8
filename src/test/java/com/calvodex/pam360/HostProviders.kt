package com.calvodex.pam360

import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers

/**
 * Android creates the manifest's content providers (here androidx.startup's, which starts the process
 * lifecycle and WorkManager, and the file preview's file provider) before the Application starts; Robolectric does not, so the runner
 * creates them as soon as the Application is there.
 */
object HostProviders {
    @JvmStatic
    fun install() {
        // Each test is a new process on a device, but Robolectric keeps the JVM's statics: androidx.startup's
        // record of what it started and WorkManager's instance, bound to the last test's app, go before this
        // app's providers start it all again.
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
    }
}
