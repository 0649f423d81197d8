/*
 * Gives ShortcutActivity its settings preferences from the app's singleton component through
 * injectIfNeeded, which onCreate calls before BaseActivity.onCreate. No view-model factory is
 * supplied here.
 */
package com.calvodex.pam360.ui.shortcut;

import android.os.Bundle;

import base.BaseActivity;

import com.calvodex.pam360.core.preferences.SettingsPreferences;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;

/**
 * Base of ShortcutActivity. Injects its fields from the singleton component once, before
 * BaseActivity.onCreate reads them.
 */
public abstract class Hilt_ShortcutActivity extends BaseActivity {
    public boolean injected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        injectIfNeeded();
        super.onCreate(savedInstanceState);
    }

    /**
     * Public and final. After the first call, the injected flag makes every later call return
     * without touching the component.
     */
    public final void injectIfNeeded() {
        if (this.injected) {
            return;
        }
        this.injected = true;
        // Throws ClassCastException if the Application's generated component is not a
        // HiltComponentHolder.
        HiltComponentHolder holder = (HiltComponentHolder) ((GeneratedComponentManager<?>) getApplication()).generatedComponent();
        AppSingletonComponent appSingletonComponent = holder.singletonComponent;
        ((ShortcutActivity) this).settingsPreferences = (SettingsPreferences) appSingletonComponent.provideSettingsPreferencesProvider.get();
    }
}
