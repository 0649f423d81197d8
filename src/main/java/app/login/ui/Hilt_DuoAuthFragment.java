/*
 * Gives DuoAuthFragment its login preferences from the singleton component the first time it
 * attaches. The flag makes later attaches keep that first instance.
 */
package app.login.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.calvodex.pam360.preferences.LoginPreferences;

import dagger.hilt.internal.GeneratedComponentManager;

import di.HiltComponentHolder;

/** Base of DuoAuthFragment. Injects its fields from the singleton component once, when it attaches. */
public abstract class Hilt_DuoAuthFragment extends Fragment {
    public boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.injected) {
            return;
        }
        this.injected = true;
        // The application must implement GeneratedComponentManager and return a
        // HiltComponentHolder, or these casts throw ClassCastException.
        HiltComponentHolder holder = (HiltComponentHolder) ((GeneratedComponentManager<?>) requireContext().getApplicationContext()).generatedComponent();
        ((DuoAuthFragment) this).loginPreferences = (LoginPreferences) holder.singletonComponent.loginPreferencesProvider.get();
    }
}
