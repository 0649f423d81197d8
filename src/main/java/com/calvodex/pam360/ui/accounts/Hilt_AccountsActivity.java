/*
 * Base class for the accounts screen. In onCreate it fills the preferences once from the app's
 * singleton component, then calls BaseActivity. getDefaultViewModelProviderFactory makes view
 * models from that same component.
 */
package com.calvodex.pam360.ui.accounts;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;

import com.calvodex.pam360.core.preferences.SettingsPreferences;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;
import di.ViewModelFactory;

/** Base of AccountsActivity. Injects its fields once, before BaseActivity.onCreate reads them, and makes its view models. */
public abstract class Hilt_AccountsActivity extends BaseActivity {
    /**
     * Set before the assignment, so a later onCreate on this instance skips injection.
     */
    public boolean injected = false;

    private AppSingletonComponent component() {
        // Fails with ClassCastException unless the Application is a GeneratedComponentManager
        // holding a HiltComponentHolder.
        return ((HiltComponentHolder) ((GeneratedComponentManager<?>) getApplication()).generatedComponent()).singletonComponent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!this.injected) {
            this.injected = true;
            ((AccountsActivity) this).settingsPreferences = (SettingsPreferences) component().provideSettingsPreferencesProvider.get();
        }
        // Called after injection, so the parent's onCreate reads filled fields.
        super.onCreate(savedInstanceState);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // A new factory each call, all over one singleton component.
        return new ViewModelFactory(component());
    }
}
