/*
 * Fills LoginFragment's preference stores and server helper from the app's singleton component.
 * onAttach does this through injectIfNeeded, which is public and final, so other code may call it
 * too. The injected flag makes whichever call comes first the only one that writes the fields.
 */
package app.login.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.branding.ServerApiHelper;

import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.preferences.LoginPreferences;
import com.calvodex.pam360.preferences.OrganizationPreferences;
import com.calvodex.pam360.preferences.PersonalPreferences;
import com.calvodex.pam360.preferences.ServerPreferences;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;

/** Base of LoginFragment. Injects its fields from the singleton component once, when it attaches. */
public abstract class Hilt_LoginFragment extends Fragment {
    public boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This runs after super.onAttach, so requireContext inside already has a context.
        injectIfNeeded();
    }

    /**
     * Any direct caller must also run while the fragment has a context, because requireContext
     * throws otherwise.
     */
    public final void injectIfNeeded() {
        if (this.injected) {
            return;
        }
        // This is set before the fields are written, so if a provider throws, later calls return
        // early and leave the rest unset.
        this.injected = true;
        HiltComponentHolder holder = (HiltComponentHolder) ((GeneratedComponentManager<?>) requireContext().getApplicationContext()).generatedComponent();
        AppSingletonComponent component = holder.singletonComponent;
        // This cast ties the base to LoginFragment; any other subclass fails here.
        LoginFragment fragment = (LoginFragment) this;
        fragment.serverPreferences = (ServerPreferences) component.provideServerPreferencesProvider.get();
        fragment.organizationPreferences = (OrganizationPreferences) component.organizationPreferencesProvider.get();
        fragment.personalPreferences = (PersonalPreferences) component.personalPreferencesProvider.get();
        fragment.settingsPreferences = (SettingsPreferences) component.provideSettingsPreferencesProvider.get();
        fragment.loginPreferences = (LoginPreferences) component.loginPreferencesProvider.get();
        fragment.networkUtil = (ServerApiHelper) component.serverApiHelperProvider.get();
    }
}
