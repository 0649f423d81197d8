/*
 * Sets up injection for the settings spinner bottom sheet. On attach it makes a cached wrapper of
 * the host context bound to this fragment, then fills the sheet's settings preferences and its
 * login helper once. getContext returns the cached wrapper and the layout inflater is cloned into
 * a fresh fragment-bound wrapper, so dependency lookups go through this fragment. The lazy wrapper
 * and the injected flag keep repeated attach calls from rebuilding state.
 */
package com.calvodex.pam360.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.ui.PamBottomSheet;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import settingsentries.SpinnerEntryPoint;

import di.AppSingletonComponent;
import di.HiltComponentHolder;

import compat.SwiftLoginCompat;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_SpinnerBottomSheetDialogFragment extends PamBottomSheet {
    /**
     * Null until first needed, then kept for the life of the sheet.
     */
    public FragmentContextWrapper componentManager;
    public boolean hasContextFallback;
    public boolean injected = false;

    private void initComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Recorded with the wrapper; it lets getContext keep returning the wrapper after the
            // real context becomes null.
            this.hasContextFallback = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentManager = this.componentManager;
        // Passes when no wrapper exists yet; otherwise the existing wrapper must belong to the
        // activity now attaching, or IllegalStateException is thrown.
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
        // Inflating with this clone gives the sheet's views a context bound to the fragment rather
        // than the bare host context.
        return onGetLayoutInflater.cloneInContext((FragmentContextWrapper) FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public final Context getContext() {
        // On a sheet never attached, the flag is false and the real context null, so this returns
        // null instead of a wrapper around null.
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
        // Raised first, so repeat calls do nothing, even when an earlier lookup threw partway.
        this.injected = true;
        SpinnerEntryPoint spinnerEntryPoint = (SpinnerEntryPoint) generatedComponent();
        SpinnerBottomSheetDialogFragment spinnerBottomSheetDialogFragment = (SpinnerBottomSheetDialogFragment) this;
        HiltComponentHolder hiltComponentHolder = (HiltComponentHolder) spinnerEntryPoint;
        AppSingletonComponent appSingletonComponent = hiltComponentHolder.singletonComponent;
        // Settings come from the singleton component, while swiftLoginCompat is read directly from
        // the holder. Note the target field is named settingPreferences here, unlike the other
        // sheets.
        spinnerBottomSheetDialogFragment.settingPreferences = (SettingsPreferences) appSingletonComponent.provideSettingsPreferencesProvider.get();
        spinnerBottomSheetDialogFragment.swiftLoginCompat = (SwiftLoginCompat) hiltComponentHolder.swiftLoginCompatProvider.get();
    }
}
