/*
 * On the first onCreate, fills RemoteSessionActivity's settings, login, server and organization
 * preferences from the app's singleton component, then calls BaseActivity.onCreate. No view-model
 * factory is overridden here, unlike the other activity bases, so the activity keeps the one it
 * inherits.
 */
package com.calvodex.pam360.ui.remoteSession;

import android.os.Bundle;

import base.BaseActivity;

import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.preferences.LoginPreferences;
import com.calvodex.pam360.preferences.OrganizationPreferences;
import com.calvodex.pam360.preferences.ServerPreferences;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;

/** Base of RemoteSessionActivity. Injects its preferences once, before BaseActivity.onCreate reads them. */
public abstract class Hilt_RemoteSessionActivity extends BaseActivity {
    /**
     * Once true, a repeat onCreate on this instance keeps the fields that were already set.
     */
    public boolean injected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!this.injected) {
            this.injected = true;
            // Throws ClassCastException unless the Application is a GeneratedComponentManager
            // whose component is a HiltComponentHolder.
            AppSingletonComponent component = ((HiltComponentHolder) ((GeneratedComponentManager<?>) getApplication()).generatedComponent()).singletonComponent;
            RemoteSessionActivity activity = (RemoteSessionActivity) this;
            activity.settingsPreferences = (SettingsPreferences) component.provideSettingsPreferencesProvider.get();
            activity.loginPreferences = (LoginPreferences) component.loginPreferencesProvider.get();
            activity.serverPreferences = (ServerPreferences) component.provideServerPreferencesProvider.get();
            activity.organizationPreferences = (OrganizationPreferences) component.organizationPreferencesProvider.get();
        }
        super.onCreate(savedInstanceState);
    }
}
