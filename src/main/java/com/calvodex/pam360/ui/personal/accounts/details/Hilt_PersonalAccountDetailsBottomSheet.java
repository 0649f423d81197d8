/*
 * Wires the personal account details bottom sheet into Hilt. Attaching the fragment first builds a
 * cached context wrapper bound to it, then injects settings, login preferences and the product
 * version helper from the app singleton component. getContext returns the cached wrapper and
 * onGetLayoutInflater clones inflaters into fresh wrappers, so code below this class resolves
 * dependencies through the fragment. Injection happens at most once per instance; the activity
 * check guards reuse of the wrapper across attaches.
 */
package com.calvodex.pam360.ui.personal.accounts.details;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import personalaccountdetails.PersonalAccountDetailsEntryPoint;

import com.calvodex.pam360.preferences.LoginPreferences;
import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.ui.PamBottomSheet;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import di.AppSingletonComponent;
import di.HiltComponentHolder;

import app.util2.ProductVersionCompat;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_PersonalAccountDetailsBottomSheet extends PamBottomSheet {
    /**
     * Null until the first attach or the first getContext call with a live context. Nothing sets
     * it back to null.
     */
    public FragmentContextWrapper componentManager;
    /**
     * Meaningful only after the wrapper exists. When true, getContext returns the wrapper even
     * after the real context is gone.
     */
    public boolean hasContextFallback;
    public boolean injected = false;

    private void initComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasContextFallback = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentManager = this.componentManager;
        // The condition passes on the first attach, when no wrapper exists yet, and on later
        // attaches only if the wrapper's activity equals the new one.
        Preconditions.checkState(componentManager == null || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentManager();
        injectIfNeeded();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Same order as the Activity overload, minus the activity check: wrapper first, then
        // injection, which needs the fragment attached.
        initComponentManager();
        injectIfNeeded();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        return onGetLayoutInflater.cloneInContext((FragmentContextWrapper) FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public final Context getContext() {
        // Example: not yet attached, so the flag is still false and the real context is null,
        // giving null. After attach with the fix disabled, the flag is true and the wrapper is
        // returned even once detached.
        if (super.getContext() == null && !this.hasContextFallback) {
            return null;
        }
        initComponentManager();
        return this.componentManager;
    }

    @Override
    public final void injectIfNeeded() {
        if (this.injected) {
            return;
        }
        // Raised before the lookups so the two onAttach overloads cannot inject twice.
        this.injected = true;
        PersonalAccountDetailsEntryPoint personalAccountDetailsEntryPoint = (PersonalAccountDetailsEntryPoint) generatedComponent();
        PersonalAccountDetailsBottomSheet personalAccountDetailsBottomSheet = (PersonalAccountDetailsBottomSheet) this;
        AppSingletonComponent appSingletonComponent = ((HiltComponentHolder) personalAccountDetailsEntryPoint).singletonComponent;
        // All three fields come from the same singleton component, read through the holder that
        // the entry point cast reveals.
        personalAccountDetailsBottomSheet.settingsPreferences = (SettingsPreferences) appSingletonComponent.provideSettingsPreferencesProvider.get();
        personalAccountDetailsBottomSheet.loginPreferences = (LoginPreferences) appSingletonComponent.provideLoginPreferencesProvider.get();
        personalAccountDetailsBottomSheet.productVersionCompat = (ProductVersionCompat) appSingletonComponent.productVersionCompatProvider.get();
    }
}
