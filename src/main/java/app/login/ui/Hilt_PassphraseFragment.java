/*
 * Fills PassphraseFragment's fields from the app's singleton component once, through
 * injectIfNeeded called from onAttach. It also supplies a view-model factory over the same
 * component. One PassphrasePreferences instance is shared by the fragment's field,
 * SwiftLoginCompat and PassphraseHelper. So the failed-attempt reset in PassphraseHelper.complete
 * acts on the same object the fragment holds. Login preferences, by contrast, come from two
 * separate provider calls.
 */
package app.login.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.branding.ServerApiHelper;
import app.files.FileUtil;
import app.login.helper.PassphraseHelper;
import app.swiftlogin.SwiftLoginCompat;

import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.preferences.LoginPreferences;
import com.calvodex.pam360.preferences.OrganizationPreferences;
import com.calvodex.pam360.preferences.PassphrasePreferences;
import com.calvodex.pam360.preferences.ServerPreferences;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;
import di.ViewModelFactory;

/**
 * Base of PassphraseFragment. Injects its fields once when it attaches (the fragment-scoped quick
 * unlock and passphrase helper are made for this fragment) and makes its view models.
 */
public abstract class Hilt_PassphraseFragment extends Fragment {
    public boolean injected = false;

    /**
     * This is resolved again on every call through the application context, and requireContext
     * means it must run while the fragment is attached.
     */
    private AppSingletonComponent component() {
        HiltComponentHolder holder = (HiltComponentHolder) ((GeneratedComponentManager<?>) requireContext().getApplicationContext()).generatedComponent();
        return holder.singletonComponent;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        injectIfNeeded();
    }

    public final void injectIfNeeded() {
        if (this.injected) {
            return;
        }
        // This is set before any field is written, so a failure partway is not retried on later
        // attaches.
        this.injected = true;
        AppSingletonComponent component = component();
        PassphraseFragment fragment = (PassphraseFragment) this;
        // Fetched once into a local so the field and both helpers below share it.
        PassphrasePreferences passphrasePreferences = component.passphrasePreferencesProvider.get();
        fragment.loginPreference = (LoginPreferences) component.loginPreferencesProvider.get();
        fragment.passphrasePreference = passphrasePreferences;
        fragment.organizationPreferences = (OrganizationPreferences) component.organizationPreferencesProvider.get();
        fragment.settingsPreference = (SettingsPreferences) component.provideSettingsPreferencesProvider.get();
        fragment.serverPreferences = (ServerPreferences) component.provideServerPreferencesProvider.get();
        fragment.networkUtil = (ServerApiHelper) component.serverApiHelperProvider.get();
        fragment.rebrandLogoProvider = new FileUtil(component.contextProvider.get());
        // SwiftLoginCompat and PassphraseHelper are given the fragment itself, so each fragment
        // instance gets its own. PassphraseHelper later reads fragment.viewModel and
        // requireActivity, which need the fragment to be attached.
        fragment.swiftLoginCompat = new SwiftLoginCompat(fragment, passphrasePreferences);
        // This is a second loginPreferencesProvider.get(), separate from the one for
        // loginPreference. PassphraseHelper checks isLoggedIn on it, and that matches the
        // fragment's field only if the provider returns a shared instance.
        fragment.passphraseHelper = new PassphraseHelper(fragment, passphrasePreferences, component.loginPreferencesProvider.get());
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Each call makes a new ViewModelFactory over the singleton component, so default
        // view-model lookups use the app graph.
        return new ViewModelFactory(component());
    }
}
