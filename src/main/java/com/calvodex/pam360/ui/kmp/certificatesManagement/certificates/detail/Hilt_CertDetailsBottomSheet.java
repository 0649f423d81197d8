/*
 * Sets up Hilt for the certificate details bottom sheet. On attach it wraps the host context in a
 * wrapper tied to this fragment, then fills the subclass's fields from the dependency graph once.
 * getContext and onGetLayoutInflater both hand out such a wrapper, so callers and inflated views
 * resolve dependencies through this fragment. The wrapper must exist before injection reads the
 * graph, which is why every attach path builds it first.
 */
package com.calvodex.pam360.ui.kmp.certificatesManagement.certificates.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.ui.PamBottomSheet;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import di.HiltComponentHolder;
import di.ViewModelBinding;

import certdetails.CertDetailsEntryPoint;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_CertDetailsBottomSheet extends PamBottomSheet {
    /**
     * Created lazily on the first attach or the first non-null getContext, and never cleared, so a
     * later attach reuses the same wrapper.
     */
    public FragmentContextWrapper componentManager;
    /**
     * Captured once, next to the wrapper. When true, getContext keeps returning the wrapper after
     * the fragment's own context has gone null.
     */
    public boolean hasContextFallback;
    public boolean injected = false;

    private void initComponentManager() {
        if (this.componentManager == null) {
            // Runs after super.onAttach in both attach paths, so super.getContext() is already the
            // host context being wrapped.
            this.componentManager = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasContextFallback = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentManager = this.componentManager;
        // A wrapper left from an earlier attach must point at this same activity; a different one
        // throws IllegalStateException instead of reusing a stale context.
        Preconditions.checkState(componentManager == null || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentManager();
        injectIfNeeded();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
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
        // Before the first attach hasContextFallback is still false, so a fragment with no context
        // yields null rather than a wrapper around null.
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
        // Set before any lookup, so both attach paths and repeated attaches inject at most once;
        // if a provider throws, injection is not retried.
        this.injected = true;
        CertDetailsEntryPoint certDetailsEntryPoint = (CertDetailsEntryPoint) generatedComponent();
        CertDetailsBottomSheet certDetailsBottomSheet = (CertDetailsBottomSheet) this;
        HiltComponentHolder hiltComponentHolder = (HiltComponentHolder) certDetailsEntryPoint;
        // Settings come through the app-wide component, while viewModelBinding is read straight
        // off the holder. Both casts assume the runtime objects are the concrete sheet and holder
        // types.
        certDetailsBottomSheet.settingsPreferences = (SettingsPreferences) hiltComponentHolder.singletonComponent.provideSettingsPreferencesProvider.get();
        certDetailsBottomSheet.viewModelBinding = (ViewModelBinding) hiltComponentHolder.viewModelBindingProvider.get();
    }
}
