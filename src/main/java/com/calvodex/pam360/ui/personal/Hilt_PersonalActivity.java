/*
 * On the first onCreate, gives PersonalActivity its SettingsPreferences, PersonalPreferences,
 * GsonUtil and ProductVersionCompat from the app's singleton component, then lets
 * BaseActivity.onCreate run. It also supplies a view-model factory over that component.
 * component() casts the Application to GeneratedComponentManager and its result to
 * HiltComponentHolder, so an Application built any other way throws ClassCastException.
 */
package com.calvodex.pam360.ui.personal;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import app.util2.ProductVersionCompat;

import base.BaseActivity;

import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.data.util.GsonUtil;
import com.calvodex.pam360.preferences.PersonalPreferences;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;
import di.ViewModelFactory;

/** Base of PersonalActivity. Injects its fields once, before BaseActivity.onCreate reads them, and makes its view models. */
public abstract class Hilt_PersonalActivity extends BaseActivity {
    /**
     * Set before the fields are filled, so a repeat onCreate on the same instance skips the
     * providers.
     */
    public boolean injected = false;

    private AppSingletonComponent component() {
        return ((HiltComponentHolder) ((GeneratedComponentManager<?>) getApplication()).generatedComponent()).singletonComponent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!this.injected) {
            this.injected = true;
            // Throws ClassCastException for any subclass other than PersonalActivity.
            PersonalActivity activity = (PersonalActivity) this;
            // The component is looked up once here and serves all four providers.
            AppSingletonComponent component = component();
            activity.settingsPreferences = (SettingsPreferences) component.provideSettingsPreferencesProvider.get();
            activity.personalPreferences = (PersonalPreferences) component.personalPreferencesProvider.get();
            activity.gsonUtil = (GsonUtil) component.gsonUtilProvider.get();
            activity.productVersionCompat = (ProductVersionCompat) component.productVersionCompatProvider.get();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // A new factory is built on every call, and each one reads from component().
        return new ViewModelFactory(component());
    }
}
