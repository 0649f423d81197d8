/*
 * Gives LoginActivity its settings and login preferences from the app's singleton component
 * through injectIfNeeded, which onCreate calls before BaseActivity.onCreate. It also supplies the
 * factory that builds its view models. injectIfNeeded is public and final, and the injected flag
 * turns every call after the first into an immediate return.
 */
package com.calvodex.pam360.ui.login;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;

import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.preferences.LoginPreferences;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;
import di.ViewModelFactory;

/**
 * Base of LoginActivity. Injects its fields from the singleton component once, before
 * BaseActivity.onCreate reads them, and makes its view models (the sign-in view model that its
 * steps share).
 */
public abstract class Hilt_LoginActivity extends BaseActivity {
    public boolean injected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs first, because the fields must be set before the superclass's onCreate.
        injectIfNeeded();
        super.onCreate(savedInstanceState);
    }

    private AppSingletonComponent component() {
        HiltComponentHolder holder = (HiltComponentHolder) ((GeneratedComponentManager<?>) getApplication()).generatedComponent();
        return holder.singletonComponent;
    }

    public final void injectIfNeeded() {
        if (this.injected) {
            return;
        }
        this.injected = true;
        // One component lookup is shared by both providers. Both casts throw ClassCastException
        // for a differently built Application.
        AppSingletonComponent appSingletonComponent = component();
        ((LoginActivity) this).settingsPreferences = (SettingsPreferences) appSingletonComponent.provideSettingsPreferencesProvider.get();
        ((LoginActivity) this).loginPreferences = (LoginPreferences) appSingletonComponent.loginPreferencesProvider.get();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // LoginActivity's loginViewModel, declared with viewModels(), is made through this
        // factory.
        return new ViewModelFactory(component());
    }
}
