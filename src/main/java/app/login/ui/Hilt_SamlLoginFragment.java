/*
 * Gives SamlLoginFragment its login, server and organization preferences and the product-version
 * helper from the singleton component the first time it attaches. It reaches the component through
 * the context argument of onAttach. The private flag makes later attaches leave the fields as they
 * were first set.
 */
package app.login.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.calvodex.pam360.preferences.LoginPreferences;
import com.calvodex.pam360.preferences.OrganizationPreferences;
import com.calvodex.pam360.preferences.ServerPreferences;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;

/** Base of SamlLoginFragment. Injects its fields once when it attaches; its view model is the sign-in screen's. */
public abstract class Hilt_SamlLoginFragment extends Fragment {
    private boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (injected) {
            return;
        }
        injected = true;
        // The application must be a GeneratedComponentManager whose generated component is a
        // HiltComponentHolder, or these casts throw.
        AppSingletonComponent component = ((HiltComponentHolder) ((GeneratedComponentManager<?>) context.getApplicationContext()).generatedComponent()).singletonComponent;
        SamlLoginFragment fragment = (SamlLoginFragment) this;
        fragment.loginPreferences = (LoginPreferences) component.loginPreferencesProvider.get();
        fragment.serverPreferences = (ServerPreferences) component.provideServerPreferencesProvider.get();
        fragment.organizationPreferences = (OrganizationPreferences) component.organizationPreferencesProvider.get();
        // sessionStore is assigned from productVersionCompatProvider without a cast, so its
        // declared type must accept that provider's value.
        fragment.sessionStore = component.productVersionCompatProvider.get();
    }
}
