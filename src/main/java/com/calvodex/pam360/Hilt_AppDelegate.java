/*
 * Builds the app's dependency graph on first use and fills AppDelegate's fields from it. onCreate
 * calls injectIfNeeded, which asks generatedComponent for the holder, takes its singleton
 * component and assigns each field from that component's provider. The injected flag makes every
 * later call a no-op, and the cast to AppDelegate requires that the running Application is an
 * AppDelegate.
 */
package com.calvodex.pam360;

import android.app.Application;

import app.branding.ServerApiHelper;
import app.network2.RetrofitServiceFactory;

import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.preferences.GeneralSettingsPreference;
import com.calvodex.pam360.preferences.PassphrasePreferences;
import com.calvodex.pam360.preferences.UserRolePreferences;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;

import okhttp3.OkHttpClient;

import util.PamNotificationManager;

import whatsnew.ShortcutHelper;

/**
 * Base of AppDelegate. Creates the one singleton component on first use and injects AppDelegate's
 * fields inside onCreate, before Application.onCreate runs.
 */
public abstract class Hilt_AppDelegate extends Application implements GeneratedComponentManager<Object> {
    /**
     * Null until generatedComponent first runs; nothing shown here resets it afterwards.
     */
    private HiltComponentHolder componentHolder;
    /**
     * Set at the start of injectIfNeeded, before any field is assigned, so a second call returns
     * at once instead of injecting again.
     */
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // Built once; every entry point of the app shares it.
        if (this.componentHolder == null) {
            // The component is handed this Application when it is built.
            this.componentHolder = new HiltComponentHolder(new AppSingletonComponent(this));
        }
        return this.componentHolder;
    }

    @Override
    public void onCreate() {
        // Done before super.onCreate, so anything that runs after this call, Application.onCreate
        // included, sees the fields already set.
        injectIfNeeded();
        super.onCreate();
    }

    public final void injectIfNeeded() {
        if (this.injected) {
            return;
        }
        this.injected = true;
        // The same holder that generatedComponent returns to every other caller, so AppDelegate
        // draws on the same component they do.
        AppSingletonComponent component = ((HiltComponentHolder) generatedComponent()).singletonComponent;
        AppDelegate appDelegate = (AppDelegate) this;
        appDelegate.passphrasePreferences = (PassphrasePreferences) component.passphrasePreferencesProvider.get();
        appDelegate.settingsPreferences = (SettingsPreferences) component.settingsPreferencesProvider.get();
        appDelegate.serverApiHelper = (ServerApiHelper) component.serverApiHelperProvider.get();
        appDelegate.serviceHelper = (RetrofitServiceFactory) component.retrofitServiceFactoryProvider.get();
        appDelegate.okHttpClient = (OkHttpClient) component.okHttpClientProvider.get();
        // okHttpClient and secureOkHttpClient come from two different providers, so they can be
        // two different clients.
        appDelegate.secureOkHttpClient = (OkHttpClient) component.selfSignTrustOkHttpClientProvider.get();
        appDelegate.pamNotificationManager = (PamNotificationManager) component.pamNotificationManagerProvider.get();
        appDelegate.generalSettingsPreference = (GeneralSettingsPreference) component.generalSettingsPreferenceProvider.get();
        appDelegate.userRolePreferences = (UserRolePreferences) component.userRolePreferencesProvider.get();
        appDelegate.shortcutHelper = (ShortcutHelper) component.shortcutHelperProvider.get();
    }
}
