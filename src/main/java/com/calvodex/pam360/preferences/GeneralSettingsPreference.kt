/*
 * Keeps feature flags in step with the DataStore general settings of the selected organization.
 * Registered as a lifecycle observer, onCreate starts an IO coroutine that collects each settings
 * emission, finds that organization's entry and copies its values into public flags that other
 * code reads. Flags keep their defaults or last applied values until a matching entry with
 * settings arrives.
 */
package com.calvodex.pam360.preferences

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.calvodex.pam360.data.model.GeneralSettings

import java.util.Locale

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers

import androidx.datastore.core.DataStore

import kotlinx.coroutines.launch

class GeneralSettingsPreference(
    private val generalSettingsDataStore: DataStore<GeneralSettings>,
    private val organizationPreferences: OrganizationPreferences
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        // Collection runs until the owner's lifecycleScope is cancelled on destroy, and the
        // organization name is reread on each emission, so switching organization takes effect
        // only on the next emission.
        owner.lifecycleScope.launch(Dispatchers.IO) {
            val generalSettingsFlow = generalSettingsDataStore.data
            // Apply the settings of the organization currently in use
            generalSettingsFlow.collect { settings ->
                settings.list.find { orgSettings ->
                    orgSettings.orgName == organizationPreferences.orgUrlName.lowercase(Locale.ROOT)
                }?.let { orgSettings ->
                    orgSettings.settings?.let { generalSettings ->

                        val pamWebScreenSettings = generalSettings.userSpecificSettings
                        isPersonalTabEnabled = pamWebScreenSettings.isPersonalTabEnabled
                        isSwiftLoginEnabled = pamWebScreenSettings.isFingerPrintAuthAccess
                        // The stored value is a disabled flag, so it is inverted here.
                        isOfflineEnabled = !pamWebScreenSettings.isOfflinePasswordCacheDisabled

                        val miscellaneous = generalSettings.miscellaneous
                        // When miscellaneous is null, the SSH key and certificate flags keep their
                        // earlier values.
                        if (miscellaneous != null) {
                            isSSKKeysEnabled = miscellaneous.enableSSHKeyFeature ?: false
                            isCertificateManagementEnabled = miscellaneous.enableCertificateFeature ?: false
                        }

                        enforcePersonalPasswordPolicy = generalSettings.personalPasswords.enforcePersonalPasswordPolicy ?: false
                        isSmartLoginEnabled = generalSettings.userManagement.allowSmartSignIn
                    }
                }
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {}
    override fun onResume(owner: LifecycleOwner) {}
    override fun onPause(owner: LifecycleOwner) {}
    override fun onStop(owner: LifecycleOwner) {}
    override fun onDestroy(owner: LifecycleOwner) {}

    /**
     * These defaults apply until a matching organization entry is collected.
     */
    var isSmartLoginEnabled = false
    var isPersonalTabEnabled = true
    var isSwiftLoginEnabled = true
    var isCertificateManagementEnabled = true
    var isSSKKeysEnabled = true
    var enforcePersonalPasswordPolicy = true
    var isOfflineEnabled = true
}
