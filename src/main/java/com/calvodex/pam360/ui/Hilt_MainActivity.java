/*
 * Base class for the main screen. Once per instance it fills the preferences and the product
 * version helper from the app's singleton component. It then builds the update helper from those
 * preferences, before BaseActivity.onCreate. View models come from a factory over the same
 * component.
 */
package com.calvodex.pam360.ui;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;
import di.ViewModelFactory;
import whatsnew.UpdateUtil;

/** Base of MainActivity. Injects its fields once, before BaseActivity.onCreate reads them, and makes its view models. */
public abstract class Hilt_MainActivity extends BaseActivity {
    /**
     * Checked and set in onCreate, so injection happens at most once per instance.
     */
    public boolean injected = false;

    /**
     * The Application must implement GeneratedComponentManager holding a HiltComponentHolder, or
     * these casts throw.
     */
    private AppSingletonComponent component() {
        return ((HiltComponentHolder) ((GeneratedComponentManager<?>) getApplication()).generatedComponent()).singletonComponent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!this.injected) {
            this.injected = true;
            MainActivity activity = (MainActivity) this;
            activity.settingsPreferences = component().provideSettingsPreferencesProvider.get();
            // Taken from the component's provider, not created here.
            activity.productVersionCompat = component().productVersionCompatProvider.get();
            // Must follow the preferences line, because UpdateUtil is built from the value
            // assigned just above.
            activity.updateUtil = new UpdateUtil(this, activity.settingsPreferences);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Each call returns a new factory over the singleton component.
        return new ViewModelFactory(component());
    }
}
