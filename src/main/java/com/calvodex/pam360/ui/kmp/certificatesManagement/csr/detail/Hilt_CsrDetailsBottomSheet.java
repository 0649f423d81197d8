/*
 * Injects the CSR details bottom sheet. It builds a fragment-scoped context wrapper the first time
 * the sheet attaches or asks for a context, and uses it for getContext and for every layout
 * inflater the sheet creates. injectIfNeeded then fills the sheet's settings and JSON helper
 * fields from the app-wide component, guarded so this happens once per instance. Both onAttach
 * overloads do the same two steps in the same order: create the wrapper, then inject.
 */
package com.calvodex.pam360.ui.kmp.certificatesManagement.csr.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.calvodex.pam360.data.util.GsonUtil;
import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.ui.PamBottomSheet;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import di.AppSingletonComponent;
import di.HiltComponentHolder;

import csrdetails.CsrDetailsEntryPoint;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_CsrDetailsBottomSheet extends PamBottomSheet {
    /**
     * Holds the wrapper that getContext returns. It stays null until initComponentManager first
     * runs, and nothing resets it.
     */
    public FragmentContextWrapper componentManager;
    public boolean hasContextFallback;
    public boolean injected = false;

    private void initComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Evaluated only when the wrapper is first made. It decides whether getContext falls
            // back to the wrapper once the fragment's real context is null.
            this.hasContextFallback = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentManager = this.componentManager;
        // Only this Activity overload checks that a reused wrapper belongs to the same activity. A
        // mismatch throws IllegalStateException before any state changes.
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
        // Each call clones the platform inflater into a fresh wrapper bound to this fragment,
        // separate from the cached componentManager.
        return onGetLayoutInflater.cloneInContext((FragmentContextWrapper) FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public final Context getContext() {
        // A null is returned only when both the real context is null and the fallback flag is off.
        // Otherwise the cached wrapper is created if needed and returned.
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
        // Marked first, so a second call from the other onAttach overload or a later attach does
        // nothing.
        this.injected = true;
        CsrDetailsEntryPoint csrDetailsEntryPoint = (CsrDetailsEntryPoint) generatedComponent();
        CsrDetailsBottomSheet csrDetailsBottomSheet = (CsrDetailsBottomSheet) this;
        // The entry point and the holder are the same object seen through two types; both fields
        // below come from its singleton component.
        AppSingletonComponent appSingletonComponent = ((HiltComponentHolder) csrDetailsEntryPoint).singletonComponent;
        csrDetailsBottomSheet.settingsPreferences = (SettingsPreferences) appSingletonComponent.provideSettingsPreferencesProvider.get();
        csrDetailsBottomSheet.gsonUtil = (GsonUtil) appSingletonComponent.provideGsonUtilProvider.get();
    }
}
