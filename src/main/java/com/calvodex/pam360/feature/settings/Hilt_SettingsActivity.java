/*
 * Base class for the settings screen. In onCreate it fills the screen's preferences from the app's
 * singleton component and creates its presenter, then hands over to BaseActivity. The same
 * component backs the screen's view-model factory.
 */
package com.calvodex.pam360.feature.settings;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;
import di.ViewModelFactory;
import presenter.SettingsPresenter;

/** Base of SettingsActivity. Injects its fields once, before BaseActivity.onCreate reads them, and makes its view models. */
public abstract class Hilt_SettingsActivity extends BaseActivity {
    /**
     * Set before the fields are filled, so a repeated onCreate on this instance does not replace
     * them.
     */
    public boolean injected = false;

    /**
     * Throws ClassCastException unless the Application implements GeneratedComponentManager and
     * its component is a HiltComponentHolder.
     */
    private AppSingletonComponent component() {
        return ((HiltComponentHolder) ((GeneratedComponentManager<?>) getApplication()).generatedComponent()).singletonComponent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!this.injected) {
            this.injected = true;
            // The cast holds only when this is a SettingsActivity.
            SettingsActivity activity = (SettingsActivity) this;
            activity.settingsPreferences = component().provideSettingsPreferencesProvider.get();
            // The presenter is created for each activity instance, not taken from the component.
            activity.settingsPresenter = new SettingsPresenter(this);
        }
        // Comes after injection, so BaseActivity already sees the filled fields.
        super.onCreate(savedInstanceState);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Each call makes a new factory over the same singleton component.
        return new ViewModelFactory(component());
    }
}
