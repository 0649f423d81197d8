/*
 * Gives the settings "about" bottom sheet its dependencies. It builds a context wrapper tied to
 * this fragment when the sheet first attaches or first asks for a context, then fills the sheet's
 * settings and server preference fields from the singleton component. getContext and the inflater
 * both use fragment-bound wrappers. onAttach must run before injection can succeed, since
 * injection reads the graph reached through the attached fragment.
 */
package com.calvodex.pam360.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.calvodex.pam360.preferences.ServerPreferences;
import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.ui.PamBottomSheet;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import settingsentries.AboutEntryPoint;

import di.AppSingletonComponent;
import di.HiltComponentHolder;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_AboutBottomSheetDialogFragment extends PamBottomSheet {
    /**
     * The wrapper handed out by getContext; built once and reused across attaches from the same
     * activity.
     */
    public FragmentContextWrapper componentManager;
    public boolean hasContextFallback;
    public boolean injected = false;

    private void initComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Read only at creation time; later changes to the fix setting do not update this
            // field.
            this.hasContextFallback = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentManager = this.componentManager;
        // Any reuse of the cached wrapper across activities throws here, so the sheet cannot carry
        // an old activity's context into a new one.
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
        // A new wrapper for each inflater request, so each inflater handed out wraps the platform
        // inflater in its own fragment-bound context.
        return onGetLayoutInflater.cloneInContext((FragmentContextWrapper) FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public final Context getContext() {
        // Returns null, without creating the wrapper, when the sheet has no context and the
        // fallback is off.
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
        // Set first, so the Activity and Context attach paths, and any later attach, perform the
        // lookups only once.
        this.injected = true;
        AboutEntryPoint aboutEntryPoint = (AboutEntryPoint) generatedComponent();
        AboutBottomSheetDialogFragment aboutBottomSheetDialogFragment = (AboutBottomSheetDialogFragment) this;
        AppSingletonComponent appSingletonComponent = ((HiltComponentHolder) aboutEntryPoint).singletonComponent;
        // Both preferences are singletons read from the app-wide component; the casts require this
        // instance to be the concrete about sheet.
        aboutBottomSheetDialogFragment.settingsPreferences = (SettingsPreferences) appSingletonComponent.provideSettingsPreferencesProvider.get();
        aboutBottomSheetDialogFragment.serverPreferences = (ServerPreferences) appSingletonComponent.provideServerPreferencesProvider.get();
    }
}
