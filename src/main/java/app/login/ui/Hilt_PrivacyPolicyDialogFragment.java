/*
 * Gives PrivacyPolicyDialogFragment its login preferences the first time it attaches. It reads the
 * component through the context passed to onAttach, not through requireContext.
 */
package app.login.ui;

import android.content.Context;

import ch.BaseDialogFragment;

import com.calvodex.pam360.preferences.LoginPreferences;

import dagger.hilt.internal.GeneratedComponentManager;

import di.HiltComponentHolder;

/** Base of PrivacyPolicyDialogFragment. Injects its preferences once when it attaches. */
public abstract class Hilt_PrivacyPolicyDialogFragment extends BaseDialogFragment {
    /**
     * This flag is private, so only this attach path can set it.
     */
    private boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This guard makes a reattached dialog keep the instance it got on the first attach.
        if (!injected) {
            injected = true;
            ((PrivacyPolicyDialogFragment) this).loginPreferences = (LoginPreferences) ((HiltComponentHolder) ((GeneratedComponentManager<?>) context.getApplicationContext()).generatedComponent()).singletonComponent.loginPreferencesProvider.get();
        }
    }
}
