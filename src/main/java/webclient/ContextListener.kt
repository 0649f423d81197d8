/*
 * Each kind casts the owner to its activity and fills that activity's fields once, from the
 * application's Hilt singleton component. The injected flag guards each branch, so a second call
 * for the same activity changes nothing. Any other kind does nothing, and an owner of the wrong
 * type for its kind throws ClassCastException.
 */
package webclient

import android.content.Context
import androidx.activity.contextaware.OnContextAvailableListener
import com.calvodex.pam360.feature.filepreview.FilePreviewActivity
import com.calvodex.pam360.feature.inappbrowser.WebActivity
import dagger.hilt.internal.GeneratedComponentManager
import com.calvodex.pam360.feature.organization.OrganizationActivity
import di.HiltComponentHolder
import helper.OrganizationHelper
import shared.SharedDependency

/** Injects a screen once its context is available, before its onCreate: kind 3 is the file preview, 4 the in-app browser, 9 the organisation switch. */
class ContextListener(private val owner: Any, private val kind: Int) : OnContextAvailableListener {
    override fun onContextAvailable(context: Context) {
        when (kind) {
            3 -> (owner as FilePreviewActivity).let { activity ->
                if (!activity.injected) {
                    // The flag is set before any field is filled.
                    activity.injected = true
                    activity.settingsPreferences = component(context).provideSettingsPreferencesProvider.get()
                }
            }
            9 -> (owner as OrganizationActivity).let { activity ->
                if (!activity.injected) {
                    activity.injected = true
                    // The component is looked up once here and shared by the seven fields below.
                    val component = component(context)
                    activity.settingsPreferences = component.provideSettingsPreferencesProvider.get()
                    activity.generalSettingsPreference = component.generalSettingsPreferenceProvider.get()
                    // These two are built here rather than taken from the component's providers;
                    // OrganizationHelper is given the activity itself.
                    activity.sharedDependency = SharedDependency(component.appDatabaseProvider.get())
                    activity.organizationHelper = OrganizationHelper(activity)
                    activity.organizationPreferences = component.organizationPreferencesProvider.get()
                    activity.appInMemoryDatabase = component.appInMemoryDatabaseProvider.get()
                    activity.productVersionCompat = component.productVersionCompatProvider.get()
                }
            }
            4 -> (owner as WebActivity).let { activity ->
                if (!activity.injected) {
                    activity.injected = true
                    activity.settingsPreferences = component(context).provideSettingsPreferencesProvider.get()
                }
            }
        }
    }

    /**
     * The application context must be a GeneratedComponentManager whose generated component is a
     * HiltComponentHolder; otherwise either cast throws.
     */
    private fun component(context: Context) = ((context.applicationContext as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder).singletonComponent
}
